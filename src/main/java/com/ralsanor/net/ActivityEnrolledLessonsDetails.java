/*
 * Shows one enrolled lesson, taken from AppHelper's shared elementLessons, and plays its video by
 * one of three paths. The paths are an encrypted downloaded copy decrypted through ExoPlayer, a
 * stream URL fetched for the lesson's secure video id and handed to ExoPlayer, or a URL loaded in
 * a WebView for live lessons and the Wistia, Publit, AWS and Hortel sources. A one-second Handler
 * poll and Vimeo time callbacks decide when start, middle and end ads show, and the end path leads
 * to the lesson quiz. The screen also downloads or deletes the lesson, loads and posts comments,
 * and on back saves watch progress to the server and local database before finishing.
 */
package com.ralsanor.net;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerTextTrackListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerTimeListener;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.dinuscxj.progressbar.CircleProgressBar;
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
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.irozon.sneaker.Sneaker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ralsanor.Adapter.AdapterLessonCommentList;
import com.ralsanor.Element.CourseDetails;
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementComments;
import com.ralsanor.Element.ElementContestQuestion;
import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.Element.ElementLessonComments;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Fragments.AdsViewFragment;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.Utils.encryption.EncryptedFileDataSourceFactory;
import com.ralsanor.Utils.encryption.EncryptionHelper;
import com.ralsanor.db.DBHelper;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.helper.NetworkChangeReceiver;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityEnrolledLessonsDetails extends AppCompatActivity implements DownloadHelper.DownloadListener {

    /**
     * Request code sent with both storage-permission requests made in checkPermission, whether
     * asked directly or from the rationale dialog's Yes button.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 123;
    int calledApiOnce = 0;
    /*
    Exo player
     */
    private SimpleExoPlayerView mSimpleExoPlayerView;
    /**
     * Request code for the full-screen player; onActivityResult acts only on results carrying it,
     * reading the returned position and seeking the inline player there.
     */
    int REQUEST_CODE = 1234;
    private RelativeLayout appbar;
    /**
     * Database helper made once in onCreate and used for the course lookup, lesson deletion, the
     * empty-course cleanup in reloadCells and the offline progress write; buildOfflinePlayer and
     * onCreate's local-copy test open their own helpers.
     */
    private DBHelper dbHelper;
    private ImageView action_btn;
    /**
     * Progress ring that takes the download icon's place while a download runs; onCreate sets its
     * maximum to 100, and showHideDownloadBtn keeps exactly one of it and action_btn visible.
     */
    private CircleProgressBar downloadButtonProgress;
    /**
     * Course of the current lesson, taken from the database or, when no row exists, built in
     * onCreate from AppHelper's enrolled course; its id goes with saved progress and its name
     * becomes the quiz subject.
     */
    private CourseDetails selectedCourseDetails;
    /**
     * Same object as AppHelper's shared elementLessons, not a copy, so changes made here such as
     * setSavedInLocally, setSecondWatching and setProgressStatus are visible through the singleton
     * too.
     */
    ElementLessons elementLessons;
    /**
     * When set, dialogAddComment opens in change mode prefilled with this comment's text; while it
     * is null the dialog opens in add mode.
     */
    ElementComments tempElementComments = null;
    MixpanelAPI mixpanelAPI;
    VimeoPlayerView vimeoPlayer;
    UserService userService;
    /**
     * Watch state saved with progress: it starts from the lesson's stored status, becomes
     * "Watching" when a player reaches ready or Vimeo pauses, and "Watched" at the end;
     * saveVideoProgress sends "Active" when it is empty.
     */
    String progressStatus = "";
    private WebView liveVideoView;

    private LinearLayout tabsLayout;
    private Handler handler;
    /**
     * Countdown that closes an image ad; startImagewaitingTimer cancels any previous one first, so
     * at most one runs, and full screen, playback end and saving progress cancel it.
     */
    private CountDownTimer imageWaitingTimer;

    /**
     * Position in whole seconds sent with saved progress; Vimeo pauses store it, saveVideoProgress
     * refreshes it from ExoPlayer unless the lesson is watched, and the end of a Vimeo video or a
     * full ExoPlayer watch sets it to 0.
     */
    int videoPlayedSeconds = 0;
    /**
     * Becomes 1 once playback starts from the play button or a playing ExoPlayer; back navigation
     * saves progress only when it is 1 and the lesson's stored status is not "watched" in any
     * letter case.
     */
    int videoPlayedOrNot = 0;
    /**
     * True only after the decrypted local file has been prepared in buildOfflinePlayer; the play
     * button then starts that player through startOfflinePlayer instead of the Vimeo path.
     */
    private Boolean canPlayVideoOffline = false;
    /**
     * Set when ExoPlayer reaches its ended state; saveVideoProgress then sends 0 seconds however
     * far the player is.
     */
    private Boolean isVideoWatchedFully = false;
    /**
     * From the fromOfflineView extra; onResume hides the tabs row when it is true and shows it
     * otherwise.
     */
    private Boolean fromOfflineView = false;

    /**
     * Seconds value from Vimeo's onPlaying callback; checkAndPlayAds and checkPlayerCrossedLine
     * halve it to find the middle-ad point, and it stays 0 until that callback arrives.
     */
    private int totalVideoDuration = 0;
    /**
     * isMiddleAdsPlayed keeps the middle ad to once per playthrough and is cleared again at each
     * end; isAdsPlaying is set by showAdsModel, cleared only when a video ad completes, and blocks
     * the start ad while set.
     */
    private Boolean isMiddleAdsPlayed = false,
            isAdsPlaying = false;
    /**
     * Type of the last ad put up, "start", "middle" or "end", forwarded to the full-screen player
     * together with isAdsPlaying.
     */
    private String adsPostype = "";
    /**
     * Set by buildOfflinePlayer as soon as a local record exists for the lesson;
     * getAllLessonsDetails then skips streaming setup for non-hosted lessons.
     */
    private Boolean localDataAvailable = false;
    private Boolean isLiveVideoAdded = false;
    /**
     * Read from AppHelper in onCreate; when on, the lesson's media-server URL is used for the
     * WebView path in place of any Wistia, Publit or AWS address, no local player is built, and
     * back navigation finishes without saving progress.
     */
    private Boolean isEnableHortel = false;
    /**
     * isWistiaView, isPublitView and isAwsView come from the lesson's source string in onCreate;
     * each sends the lesson through the WebView path, and all are cleared when a local copy exists
     * for a non-live lesson.
     */
    private Boolean isWistiaView = false;
    private Boolean isPublitView = false;
    private Boolean isAwsView = false;
    /**
     * Stream URL last bound to ExoPlayer, passed to the full-screen player as "url"; offline
     * playback never sets it, so it stays empty there.
     */
    private String videoURL = "";
    /**
     * Registered in onResume and unregistered in onPause, so it only acts while the screen is
     * visible; a lost connection leaves through onBackPressed unless AppHelper marks the lesson as
     * opened from the offline list.
     */
    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppHelper.getInstance().isNetworkAvailable(context)) {
                Log.d("Wifi state", "wifi has connected");
            } else {
                Log.d("Wifi state", "wifi not connected");
                showOffline();
            }
        }
    };
    /**
     * Overlay for image ads; its tag holds the ad type so closeImageAdView can tell an end ad and
     * go on to the quiz.
     */
    private RelativeLayout imageAdView;
    /**
     * Countdown text for image ads, updated on every 100 ms tick of the image timer and set to
     * 00:00 when the ad closes.
     */
    private TextView leftduration;
    RelativeLayout downloadLayout;

    /**
     * Going through onBackPressed rather than finish keeps the download cancel, player stop and
     * progress save that back navigation performs.
     */
    private void showOffline() {
        if (!AppHelper.getInstance().isFromOfflineList) {
            onBackPressed();
        }
    }

    /**
     * Stops the live page, network receiver, download callbacks and the one-second ad poll while
     * hidden; onResume restores the first three, but the poll restarts only from playback or an ad
     * ending.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLiveVideo();
        unregisterNetworkChanges();
        DownloadHelper.getInstance().setDownloadListener(null);
        removeVideoWatchRunnable();
    }

    /**
     * Registered at run time for the connectivity broadcast; onPause unregisters it, so each
     * resume registers it afresh.
     */
    private void registerNetworkBroadcastForNougat() {
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the catch only prints it, so a second unregister does no harm.
     */
    protected void unregisterNetworkChanges() {
        try {
            if (mNetworkReceiver != null) {
                unregisterReceiver(mNetworkReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every return to the screen: re-registers the receiver and download listener removed
     * in onPause, and reloads the live page, which onPause cleared, when in live mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerNetworkBroadcastForNougat();
        if (fromOfflineView) {
            tabsLayout.setVisibility(View.GONE);
        } else {
            tabsLayout.setVisibility(View.VISIBLE);
        }
        DownloadHelper.getInstance().setDownloadListener(this);
        if (isLivePlayerenabled) {
            onResumeLiveVideo();
        }
    }

    /**
     * Removes every pending run of the ad poll; it starts again only when playback or an ad
     * completion posts it.
     */
    private void removeVideoWatchRunnable() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Looks up AppHelper's middle video item; when there is one, Vimeo is paused and the middle ad
     * shown, otherwise nothing happens.
     */
    private void stopAndPlayMiddleAds() {
        JSONObject item = AppHelper.getInstance().getVideoItem("middle");
        if (item != null) {
            vimeoPlayer.pause();
            showAdsModel("middle", item);
        }
    }

    /**
     * Order matters: the source flags and local-copy check come first, buildOfflinePlayer then
     * runs at once on this thread and sets localDataAvailable, and only after that does
     * getAllLessonsDetails pick the video path from those flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_details);

        // Ties crash reports to the student id from AppHelper.
        FirebaseCrashlytics.getInstance().setUserId(AppHelper.getInstance().getStudentId());

        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mixpanelAPI.track(ActivityEnrolledLessonsDetails.class.getName());

        // Keeps the display awake while this window is visible, so playback is not cut off by the
        // screen sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        liveVideoView = findViewById(R.id.liveView);
        appbar = findViewById(R.id.appbar);
        imageAdView = findViewById(R.id.imageAdView);
        imageAdView.setVisibility(View.GONE);
        leftduration = findViewById(R.id.leftduration);
        leftduration.setVisibility(View.GONE);
        tabsLayout = findViewById(R.id.tabs);
        // Both extras default to false when absent, so a plain launch is a normal, non-live
        // lesson.
        fromOfflineView = getIntent().getBooleanExtra("fromOfflineView",false);
        mSimpleExoPlayerView = findViewById(R.id.simpleexoplayerview);
        isLivePlayerenabled = getIntent().getBooleanExtra("isLiveLesson", false);
        isEnableHortel = AppHelper.getInstance().isEnableHortel();
        Log.d("isEnableHortel ", " " + isEnableHortel);
        action_btn = findViewById(R.id.action_btn);
        dbHelper = new DBHelper(this);
        // DownloadHelper is a shared instance; it gets this activity as its context here and as
        // its listener in onResume.
        DownloadHelper.getInstance().setmContext(this);
        downloadLayout = findViewById(R.id.downloadLayout);
        downloadButtonProgress = findViewById(R.id.downloadProgress);
        // The ring reads progress against a maximum of 100.
        downloadButtonProgress.setMax(100);
        downloadButtonProgress.setTag(101);
        // An exception anywhere here, such as a null shared lesson, is only printed;
        // selectedCourseDetails may then stay null and the download setup below is skipped.
        try {
            userService = APIClient.getInterface();
            elementLessons = AppHelper.getInstance().elementLessons;
            // Source names match exactly, case included; any other value leaves all three flags
            // false and the lesson on the Vimeo or local path.
            if (elementLessons.getSource().equals("Wistia")) {
                isWistiaView = true;
            }
            if (elementLessons.getSource().equals("Publit")) {
                isPublitView = true;
            }
            if (elementLessons.getSource().equals("AWS")) {
                isAwsView = true;
            }
            // For a non-live lesson with a stored local copy, the downloaded file wins over every
            // hosted source and Hortel, so the offline player is built instead.
            if (!isLivePlayerenabled) {
                DBHelper dbHelper = new DBHelper(this);
                if (dbHelper.getLessionData(this, elementLessons.getCourse_id(), elementLessons.getLessonNo()) != null) {
                    isEnableHortel = false;
                    isWistiaView = false;
                    isPublitView = false;
                    isAwsView = false;
                }
            }


            // Without a database row the course is built from AppHelper's enrolled course, copying
            // only the fields this screen shows; the avatar is set empty.
            selectedCourseDetails = dbHelper.getClassById(elementLessons.getCourse_id());
            if (selectedCourseDetails == null) {
                ElementEnrolledCourses ele = AppHelper.getInstance().elementEnrolledCourses;
                Log.d("Lesson Details => ", ele.toString());
                selectedCourseDetails = new CourseDetails();
                selectedCourseDetails.setId(String.valueOf(ele.getId()));
                selectedCourseDetails.setCourseName(ele.getCourseName());
                selectedCourseDetails.setClassDesc(ele.getClassDesc());
                selectedCourseDetails.setInstructorName(ele.getInstructorName());
                selectedCourseDetails.setInstructorAvatar("");
                selectedCourseDetails.setThumbnail(ele.getThumbnail_url());
            }
            Log.d("selectedCourseDetails ", selectedCourseDetails.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (selectedCourseDetails != null) {
                // Download is offered when AppHelper allows it and the lesson has a download dump
                // id other than empty or "0"; the disabled layout is hidden in every case.
                Boolean allowDownload = AppHelper.getInstance().isDownloadAllow(elementLessons);
                if (elementLessons != null) {
                    if (TextUtils.isEmpty(elementLessons.getDownloadDumpId()) || elementLessons.getDownloadDumpId().equals("0")) {
                        allowDownload = false;
                    }
                }
                Log.d("allowDownload ??", " " + allowDownload);
                findViewById(R.id.downloadDisableLayout).setVisibility(View.GONE);
                downloadLayout.setVisibility(allowDownload ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Live and Hortel lessons never build the local player; hosted sources still call it but
        // find no record, since onCreate kept their flags only when none exists.
        if (!isLivePlayerenabled && !isEnableHortel) {
            buildOfflinePlayer();
        }
        // Sets listeners and text and picks the streaming path; it may switch the screen to live
        // mode before the live check below.
        getAllLessonsDetails(savedInstanceState); //get data
        updateUI();

        // The icon and the progress ring share one handler, so tapping the ring while downloading
        // cancels the download.
        action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performActionBtnOnClick(elementLessons);
            }
        });
        downloadButtonProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performActionBtnOnClick(elementLessons);
            }
        });
        // The poll handler is made after the player setup above; nothing posts the poll until a
        // click or player callback runs later on this looper.
        handler = new Handler(Looper.getMainLooper());
        // Live mode needs both a shared live lesson and live mode on; getAllLessonsDetails has
        // already called showLiveLesson for hosted sources, so for them it runs a second time.
        if (AppHelper.getInstance().liveLesson != null) {
            if (isLivePlayerenabled) {
                showLiveLesson(savedInstanceState);
            }
        }

    }

    /**
     * True when opened with isLiveLesson or once getAllLessonsDetails routes a hosted or Hortel
     * lesson into the WebView; it blocks the local player in onCreate and makes saveVideoProgress
     * finish without saving.
     */
    private Boolean isLivePlayerenabled = false;

    /**
     * When not live, starts a fresh copy of this screen carrying the live lesson and isLiveLesson,
     * so onCreate builds live mode there; when already live, switches this screen to the WebView
     * in place. The banner tap calls it only when not live.
     */
    private void updateLivePlayer() {
        if (!isLivePlayerenabled) {
            Intent i = new Intent(this, ActivityEnrolledLessonsDetails.class);
            ElementEnrolledCourses elementEnrolledCourses = AppHelper.getInstance().elementEnrolledCourses;
            ElementLessons liveLesson = AppHelper.getInstance().liveLesson;
            // Both puts use the "elementLessons" key and an Intent keeps one value per key, so the
            // Parcelable form from the second put is what travels.
            i.putExtra("elementLessons", (Serializable) liveLesson);
            i.putExtra("elementLessons", (Parcelable) liveLesson);
            i.putExtra("elementEnrolledCourses", elementEnrolledCourses);
            i.putExtra("isLiveLesson", true);
            startActivity(i);
        } else {
            liveVideoView.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            ElementLessons liveLesson = AppHelper.getInstance().liveLesson;
            isLivePlayerenabled = true;
            vimeoPlayer.setVisibility(View.GONE);
            mSimpleExoPlayerView.setVisibility(View.GONE);
            String url = liveLesson.getLiveUrl();
            liveVideoView.loadUrl(url);
            liveVideoView.bringToFront();
            reloadLiveLessionDetails();
        }

    }

    /**
     * Refills the course heading, instructor name and lesson description; the title, time and
     * banner views it looks up are left unchanged.
     */
    private void reloadLiveLessionDetails() {
        TextView tvActivtyRecommendedListCourseTitle = findViewById(R.id.tvActivtyRecommendedListCourseTitle);
        TextView tvActivityRecommendedListCourseTime = findViewById(R.id.tvActivityRecommendedListCourseTime);
        TextView liveLession = findViewById(R.id.liveLession);

        TextView tvElementCWInstructorName = findViewById(R.id.tvElementCWInstructorName);
        TextView tvActivityLessonDetailsCourseHeading = findViewById(R.id.tvActivityLessonDetailsCourseHeading);
        TextView tvActivityLessonDescription = findViewById(R.id.tvActivityLessonDescription);

        tvActivityLessonDetailsCourseHeading.setText("" + selectedCourseDetails.getClassDesc());
        tvElementCWInstructorName.setText("" + selectedCourseDetails.getInstructorName());
        tvElementCWInstructorName.setText("" + selectedCourseDetails.getInstructorName());
        tvActivityLessonDescription.setText("" + elementLessons.getDescription());
    }

    /**
     * Returns at once without a live lesson or with an empty live URL. Otherwise it always titles
     * the banner and sets up the WebView, and only when live mode is already on does it hide the
     * other players, load the URL and show the live controls.
     */
    private void showLiveLesson(Bundle savedInstanceState) {
        ElementLessons liveLesson = AppHelper.getInstance().liveLesson;
        if (liveLesson == null) {
            return;
        } else {
            if (TextUtils.isEmpty(liveLesson.getLiveUrl())) {
                return;
            }
        }
        TextView liveLession = findViewById(R.id.liveLession);
        liveLession.setText(liveLesson.getTitle());
        // The banner tap switches to live mode only for non-hosted lessons that are not already
        // live; hosted lessons ignore it.
        liveLession.setOnClickListener(view -> {
            if (!isWistiaView && !isPublitView && !isAwsView) {
                if (liveLesson == null) {
                    Log.d("live lessons is null", " ??");
                    return;
                }
                if (!isLivePlayerenabled) {
                    updateLivePlayer();
                }
            }
        });

        // The second setWebViewClient replaces the plain client, so only the error-handling one is
        // active; the chrome client lets the page's video go full screen.
        liveVideoView.setWebViewClient(new WebViewClient());
        liveVideoView.setWebChromeClient(new MyChrome());
        WebSettings webSettings = liveVideoView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        liveVideoView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String data = "<html><body>No video found</body></html>";
                liveVideoView.loadData(data, "text/html", null);
            }
        });

        // The time label turns red and shows the live title in place of the duration.
        if (isLivePlayerenabled) {
            TextView tvActivityRecommendedListCourseTime = findViewById(R.id.tvActivityRecommendedListCourseTime);
            tvActivityRecommendedListCourseTime.setTextColor(Color.RED);
            tvActivityRecommendedListCourseTime.setText(liveLesson.getTitle());

            liveLession.setVisibility(View.INVISIBLE);

            // The live badge appears only for true live streams, never for Hortel or the hosted
            // sources.
            if (!isEnableHortel && !isWistiaView && !isPublitView && !isAwsView) {
                findViewById(R.id.liveIndicator).setVisibility(View.VISIBLE);
                findViewById(R.id.liveIndicator).bringToFront();
            }
            findViewById(R.id.liveViewFullScreenBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.liveViewFullScreenBtn).bringToFront();

            liveVideoView.setVisibility(View.VISIBLE);

            // Only true live streams hide the download layout; hosted sources keep it as onCreate
            // set it.
            if (!isWistiaView && !isPublitView && !isAwsView) {
                downloadLayout.setVisibility(View.GONE);
            }
            isLivePlayerenabled = true;
            // The ad container is hidden, so no ad fragment shows over the live page.
            findViewById(R.id.adsView).setVisibility(View.GONE);
            if (vimeoPlayer != null) {
                vimeoPlayer.setVisibility(View.GONE);
            }
            if (mSimpleExoPlayerView != null) {
                mSimpleExoPlayerView.setVisibility(View.GONE);
            }
            String url = liveLesson.getLiveUrl();
            liveVideoView.loadUrl(url);
            liveVideoView.bringToFront();
            reloadLiveLessionDetails();
            // The full-screen button hands the same URL to LiveVideoPlayerActivity.
            findViewById(R.id.liveViewFullScreenBtn).setOnClickListener(view -> openFullScreenLivevideo(url));
        }
    }

    private void openFullScreenLivevideo(String url) {
        Intent intent = new Intent(ActivityEnrolledLessonsDetails.this, LiveVideoPlayerActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Shows the progress ring in place of the icon and registers for progress when DownloadHelper
     * already has a download running for this lesson; otherwise the icon stays as set.
     */
    private void checkDownloadInProgress() {
        if (DownloadHelper.getInstance().isDownloading(elementLessons)) {
            showHideDownloadBtn(false);
            DownloadHelper.getInstance().setDownloadListener(this);
        }
    }

    /**
     * Starts the prepared offline player from the lesson's stored second, converted to
     * milliseconds (90 s becomes 90000 ms), adds another state listener, and posts the one-second
     * ad poll.
     */
    private void startOfflinePlayer() {
        vimeoPlayer.setVisibility(View.GONE);
        mSimpleExoPlayerView.setVisibility(View.VISIBLE);
        long videoPointSec = elementLessons.getSecondWatching();
        long milliseconds = TimeUnit.SECONDS.toMillis(videoPointSec);
        mSimpleExoPlayerView.getPlayer().seekTo(milliseconds);
        // This listener records the position and watch state but, unlike the one from
        // addExoPlayerListeners, does not start the poll or stop the image timer.
        mSimpleExoPlayerView.getPlayer().addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest) {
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
                // Every state change copies the current position, in milliseconds, into
                // DownloadHelper's shared resumeWatchedPos.
                DownloadHelper.getInstance().resumeWatchedPos = mSimpleExoPlayerView.getPlayer().getCurrentPosition();
                Log.d("player state", "playbackState" + playbackState);
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    Log.d("player completed", "ExoPlayer.STATE_ENDED");
                    isVideoWatchedFully = true;
                    progressStatus = "Watched";
                }
                if (playbackState == ExoPlayer.STATE_READY) {
                    Log.d("ExoPlayer", "ExoPlayer.STATE_READY");
                }
                // Once "Watched", a later ready state, as after a replay, does not turn it back to
                // "Watching".
                if (!progressStatus.equals("Watched")) {
                    if (playbackState == ExoPlayer.STATE_READY) {
                        progressStatus = "Watching";
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity() {

            }
        });
        mSimpleExoPlayerView.getPlayer().setPlayWhenReady(true);
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Called by the poll once ExoPlayer has ended: rewinds and pauses, re-arms the middle ad for
     * the next playthrough, stops the poll and asks for the end ad; with none and a connection
     * checkHasAd goes to the quiz, offline nothing follows.
     */
    private void updateExoPlayerEndAds() {
        mSimpleExoPlayerView.getPlayer().seekToDefaultPosition(0);
        mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
        isMiddleAdsPlayed = false;
        handler.removeCallbacks(runnable);
        checkHasAd("end", 0);
    }

    /**
     * Looks for a stored record of this lesson; with one, it builds an ExoPlayer whose data source
     * decrypts the file with the saved key and EncryptionHelper's IV, prepares it paused and marks
     * offline play available. Without a record it hides the player and shows any running download.
     * Called from onCreate and after a download finishes.
     */
    private void buildOfflinePlayer() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (elementLessons != null) {
                    DBHelper dbHelper = new DBHelper(ActivityEnrolledLessonsDetails.this);
                    // The record supplies the stored file's name and its key as a string, under
                    // "fileName" and "key".
                    Map<String, Object> data = dbHelper.getLessionData(ActivityEnrolledLessonsDetails.this, elementLessons.getCourse_id(), elementLessons.getLessonNo());
                    mSimpleExoPlayerView.setVisibility(View.GONE);
                    if (data != null) {
                        // The full-screen button is wired as soon as a record exists, before the
                        // file check below.
                        mSimpleExoPlayerView.findViewById(R.id.exo_fullscreen_button).setOnClickListener(view -> {
                            Log.d("video player", "fullscreen clikable");
                            openFullScreenVideo();
                        });

                        // Set from the record alone; the file check below does not affect it.
                        localDataAvailable = true;
                        Log.d("buildOfflinePlayer", "available" + data);
                        String fileName = (String) data.get("fileName");
                        String key = (String) data.get("key");
                        SecretKey secretKey = EncryptionHelper.getInstance().convertStringToKey(key);
                        Cipher cipher = null;
                        try {
                            cipher = EncryptionHelper.getInstance().getCipher(secretKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The file lives under DownloadHelper's root directory; when it is missing
                        // nothing is built, the player stays hidden and canPlayVideoOffline stays
                        // false.
                        File mEncryptedFile = new File(DownloadHelper.getRootDirPath(ActivityEnrolledLessonsDetails.this), fileName);
                        Log.d("mEncryptedFile", " " + mEncryptedFile.exists() + " " + mEncryptedFile);
                        if (mEncryptedFile.exists()) {
                            // Track selection and loading use ExoPlayer defaults, the same set-up
                            // as the streaming player in bindURLTOExoPlayer.
                            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                            TrackSelection.Factory videoTrackSelectionFactory =
                                    new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);

                            TrackSelector trackSelector =
                                    new DefaultTrackSelector(videoTrackSelectionFactory);

                            LoadControl loadControl = new DefaultLoadControl();

                            SimpleExoPlayer player =
                                    ExoPlayerFactory.newSimpleInstance(ActivityEnrolledLessonsDetails.this, trackSelector, loadControl);

                            // A streamed player this one replaces is freed.
                            if (mSimpleExoPlayerView.getPlayer() != null) {
                                mSimpleExoPlayerView.getPlayer().release();
                            }
                            mSimpleExoPlayerView.setPlayer(player);
                            // The key is rebuilt as an AES SecretKeySpec from the stored key's raw
                            // bytes for the decrypting data source.
                            SecretKeySpec mEncryptionKey = new SecretKeySpec(secretKey.getEncoded(), "AES");
                            DataSource.Factory dataSourceFactory = new EncryptedFileDataSourceFactory(cipher, mEncryptionKey, EncryptionHelper.getInstance().ivParameterSpec, bandwidthMeter);
                            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                            ExtractorMediaSource videoSource = null;
                            try {
                                Uri uri = Uri.fromFile(mEncryptedFile);
                                videoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                                player.prepare(videoSource);
                                // Prepared paused; the play button starts it through
                                // startOfflinePlayer.
                                player.setPlayWhenReady(false);
                                canPlayVideoOffline = true;
                                mSimpleExoPlayerView.setVisibility(View.VISIBLE);
                                addExoPlayerListeners();
                            } catch (Exception ex) {
                                Log.e("Build offline", ex.getLocalizedMessage());
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        Log.d("buildOfflinePlayer", "not available");
                        mSimpleExoPlayerView.setVisibility(View.GONE);
                        /*
                        Show the download progress if this lesson is still downloading.
                         */
                        checkDownloadInProgress();
                    }
                }
            }
        });
    }


    /**
     * The action icon is delete for a saved lesson and download otherwise, also when no lesson is
     * loaded.
     */
    private void updateUI() {
        if (elementLessons != null) {
            action_btn.setImageResource(elementLessons.getSavedInLocally() ? R.drawable.delete : R.drawable.ic_download);

        } else {
            action_btn.setImageResource(R.drawable.ic_download);
        }
    }

    /**
     * One control does three jobs: for a saved lesson it asks to delete; while this lesson
     * downloads it cancels; otherwise, when AppHelper allows it, it checks free space and asks for
     * permission and confirmation. A disallowed download does nothing.
     */
    public void performActionBtnOnClick(ElementLessons selectedItem) {

        if (selectedItem != null) {
            if (selectedItem.getSavedInLocally()) {
                askDeletePermission(selectedItem);
            } else {
                Boolean isDownloading = DownloadHelper.getInstance().isDownloading(selectedItem);

                if (isDownloading) {
                    // Cancelling needs a progress record and the download id; without a record the
                    // tap does nothing.
                    DownloadProgress progressStatus = DownloadHelper.getInstance().getProgress(selectedItem);
                    if (progressStatus != null) {
                        String downloadID = DownloadHelper.getInstance().getDownloadId(selectedItem);//Get ID to cancel
                        DownloadHelper.getInstance().cancelVideoDownload(downloadID, progressStatus.getRequestId());
                        Toast.makeText(ActivityEnrolledLessonsDetails.this, getResources().getString(R.string.cancel_download), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                Boolean allowDownload = AppHelper.getInstance().isDownloadAllow(elementLessons);
                if (allowDownload) {
                    // With too little space AppHelper's alert shows instead and nothing starts.
                    if (AppHelper.getInstance().hasFreeSpace()) {
                        askdownloadPermission(selectedItem);
                    } else {
                        AppHelper.getInstance().showNoSpaceAlert(ActivityEnrolledLessonsDetails.this);
                    }
                }
            }
        }
    }

    /**
     * Exactly one of the download icon and the progress ring is visible: true shows the icon,
     * false the ring.
     */
    private void showHideDownloadBtn(Boolean shouldShow) {
        action_btn.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        downloadButtonProgress.setVisibility(shouldShow ? View.GONE : View.VISIBLE);

    }

    /**
     * Returns true at once below the M release or when storage writes are granted. Otherwise it
     * starts the request, after a rationale dialog when the system asks for one, and returns false
     * so the caller stops; the user has to tap download again once granted.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED)) {
                if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.permission_necessary));
                    builder.setMessage(getResources().getString(R.string.write_storage_permission));
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ActivityEnrolledLessonsDetails.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Stops silently when permission is missing; on Yes the ring replaces the icon before the
     * request goes out.
     */
    private void askdownloadPermission(ElementLessons selectedItem) {
        if (!checkPermission()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.download_permission))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showHideDownloadBtn(false);
                        saveDownloadStatus(selectedItem);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("");
        alert.show();
    }

    /**
     * A status of "0" in the answer shows a toast. Any other answer is only logged. A failed call
     * brings the download button back with the download-failed banner.
     */
    private void saveDownloadStatus(ElementLessons selectedItem) {
        AppHelper.getInstance().saveDownloadQueue(selectedItem, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for unsuccessful responses, so this routes them
                    // to onFailure with the HTTP code, which restores the download icon.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    JSONObject result = new JSONObject(response.body().string());
                    if (result.has("status") && result.getString("status").equals("0")) {
                        Toast.makeText(ActivityEnrolledLessonsDetails.this, "Can't able to download this vide", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("saveDownloadStatus", String.valueOf(result));

                    }
                } catch (JSONException e) {
                    // A malformed answer is only printed and the progress ring stays up.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("saveDownloadStatus ", "onFailure " + t.getLocalizedMessage());
                onDownloadFailed();
            }
        });

    }

    /**
     * Shared by download success (isAlredyDownloaded false) and deletion (true): sets the saved
     * flag to the opposite of that argument, refreshes the icon, hides the progress dialog after a
     * download and shows the matching toast.
     */
    private void reloadCells(ElementLessons selectedItem, Boolean isAlredyDownloaded) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                elementLessons.setSavedInLocally(!isAlredyDownloaded);
                updateUI();
                if (!isAlredyDownloaded) {
                    Prograssbar.hideCustomProgress();
                }
                Toast.makeText(ActivityEnrolledLessonsDetails.this, isAlredyDownloaded ? getResources().getString(R.string.download_removed_msg) : getResources().getString(R.string.download_success_msg), Toast.LENGTH_SHORT).show();
                // When the database lists no stored lessons for this course any more, the course
                // row is deleted too.
                if (dbHelper.getAllLessionbyId(elementLessons.getCourse_id()).size() == 0) {
                    dbHelper.deleteClass(elementLessons.getCourse_id());
                }
                // A deletion made from the offline list clears that mark, raises AppHelper's
                // enrolled-course refresh flag and leaves through onBackPressed.
                if (isAlredyDownloaded && AppHelper.getInstance().isFromOfflineList) {
                    AppHelper.getInstance().isFromOfflineList = false;
                    AppHelper.getInstance().needUpdateForEnrollcourse = true;
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Yes deletes the lesson's stored record through the database helper and then updates the
     * screen through reloadCells; No only closes the dialog.
     */
    private void askDeletePermission(final ElementLessons selectedItem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.video_delete_permission))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        ActivityEnrolledLessonsDetails.this.dbHelper.deleteLesson(ActivityEnrolledLessonsDetails.this, selectedItem);
                        reloadCells(selectedItem, true);

                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("");
        alert.show();
    }

    /**
     * Pauses Vimeo once the given second reaches half of totalVideoDuration while the middle ad
     * has not run; with a duration of 300, second 150 pauses. It shows no ad by itself.
     */
    private void checkPlayerCrossedLine(int lastPlayedSeconds) {
        int middleDuration = totalVideoDuration / 2;
        Log.d("Player", "middleDuration ads " + middleDuration);
        Log.d("Player", "last played sec" + lastPlayedSeconds);
        Log.d("Player", "isMiddleAdsPlayed " + isMiddleAdsPlayed);
        if (lastPlayedSeconds >= middleDuration) {
            if (isMiddleAdsPlayed == false) {
                Log.d("Player", "playmiddel ads ");
                vimeoPlayer.pause();
            }
        }
    }

    /**
     * One-second ad poll: each run checks ExoPlayer's ad points and reposts itself, so a single
     * post keeps it going until removeCallbacks clears every pending run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d("runnable", "Watch Ads");
            checkExoplayerAds();
            handler.postDelayed(runnable, 1000);
        }
    };

    /**
     * Wires the back, comment and tab controls, fills the lesson text, then picks the video path:
     * hosted and Hortel lessons go to the WebView through showLiveLesson, a lesson with no local
     * copy and not live fetches a stream for its secure id, and a local copy is left to
     * buildOfflinePlayer. Any exception is printed and skips the rest.
     */
    private void getAllLessonsDetails(Bundle savedInstanceState) {
        try {
            findViewById(R.id.ivActivityRecommendedCourseBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same test as onBackPressed, but without cancelling the download or stopping
                    // the players first.
                    if (videoPlayedOrNot == 1 && !elementLessons.getProgressStatus().toLowerCase().equals("watched")) {
                        saveVideoProgress();
                    } else {
                        finish();
                    }
                }
            });
            findViewById(R.id.tvActivityEDAddComments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogAddComment();
                }
            });
            // Starts on the details tab; each tab change also refetches comments.
            tabClickListeners(1);
            findViewById(R.id.tvEnrolledTabDetails).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabClickListeners(1);
                }
            });
            findViewById(R.id.tvEnrolledTabComments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabClickListeners(2);
                }
            });
            findViewById(R.id.tvEnrolledTabExperimental).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabClickListeners(3);
                }
            });

            TextView tvActivtyRecommendedListCourseTitle = findViewById(R.id.tvActivtyRecommendedListCourseTitle);
            TextView tvActivityRecommendedListCourseTime = findViewById(R.id.tvActivityRecommendedListCourseTime);
            TextView tvLessonTitle = findViewById(R.id.tvLessonTitle);

            TextView liveLession = findViewById(R.id.liveLession);
            TextView tvElementCWInstructorName = findViewById(R.id.tvElementCWInstructorName);
            TextView tvActivityLessonDetailsCourseHeading = findViewById(R.id.tvActivityLessonDetailsCourseHeading);
            TextView tvActivityLessonDescription = findViewById(R.id.tvActivityLessonDescription);

            tvActivtyRecommendedListCourseTitle.setText("" + elementLessons.getTitle());
            tvLessonTitle.setText("" + elementLessons.getTitle());
            // For a non-live lesson a hidden download layout is shown again with the icon
            // invisible, which keeps its space but takes no taps.
            if (!isLivePlayerenabled) {
                if (downloadLayout.getVisibility() == View.GONE) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    action_btn.setVisibility(View.INVISIBLE);
                }
            }

            // Duration is a string of whole seconds: for example 3725 gives 62 minutes and 5
            // seconds, shown as "( 62 : 05 )". A non-numeric value throws into the outer catch and
            // skips the rest of this setup.
            if (TextUtils.isEmpty(elementLessons.getDuration()) || elementLessons.getDuration().isEmpty()) {
                tvActivityRecommendedListCourseTime.setText("-----");
            } else {
                int duration = Integer.parseInt(elementLessons.getDuration());
                int durarationMinutes = duration / 60;
                int durationSeconds = duration % 60;
                tvActivityRecommendedListCourseTime.setText("( " + String.format("%02d : %02d", durarationMinutes, durationSeconds) + " )");
            }
            tvActivityLessonDetailsCourseHeading.setText("" + selectedCourseDetails.getClassDesc());
            tvElementCWInstructorName.setText("" + selectedCourseDetails.getInstructorName());
            tvElementCWInstructorName.setText("" + selectedCourseDetails.getInstructorName());
            tvActivityLessonDescription.setText("" + elementLessons.getDescription());
            final FrameLayout flImageLayout = findViewById(R.id.flImageLayout);


            // The Vimeo view is looked up in every case; the branch below decides whether it or
            // ExoPlayer is shown.
            vimeoPlayer = findViewById(R.id.vimeoPlayer);
            Log.d("isWistiaView ??", " " + isWistiaView);

            // Stream setup runs for hosted sources, or when there is neither a local copy nor live
            // mode; a true live lesson skips it because onCreate shows it, and a local copy is
            // played by buildOfflinePlayer's player.
            if ((!localDataAvailable && !isLivePlayerenabled) || isWistiaView || isPublitView || isAwsView) {
                vimeoPlayer.setVisibility(View.GONE);
                mSimpleExoPlayerView.setVisibility(View.VISIBLE);
                // With Hortel on, the URL stays the lesson's media-server video whatever the
                // source; the three overrides below apply only without it.
                if (isEnableHortel || isWistiaView || isPublitView || isAwsView) {
                    String videoUrl = elementLessons.getAntmediaServerVideo();
                    // AWS takes the hashed id from the lesson or, when that is empty, the
                    // wistia_id extra, and sets AppHelper's network provider before building the
                    // URL.
                    if (!isEnableHortel && isAwsView) {
                        String video_id = elementLessons.getWistia_id_hashed();
                        if (TextUtils.isEmpty(video_id) && getIntent().getStringExtra("wistia_id") != null) {
                            video_id = getIntent().getStringExtra("wistia_id");
                        }
                        AppHelper.getInstance().setNetworkProvider(this);
                        videoUrl = elementLessons.getAwsUlr(video_id);

                    }
                    if (!isEnableHortel && isWistiaView) {
                        String video_id = elementLessons.getWistia_id_hashed();
                        if (TextUtils.isEmpty(video_id)) {
                            if (getIntent().getStringExtra("wistia_id") != null) {
                                video_id = getIntent().getStringExtra("wistia_id");
                            }
                        }
                        videoUrl = elementLessons.getWistiaURL(video_id);

                    }
                    // Publit uses its own hashed id with no fallback to the extra.
                    if (!isEnableHortel && isPublitView) {
                        String video_id = elementLessons.getPublit_id_hashed();
                        videoUrl = elementLessons.getPublitURL(video_id);
                    }

                    // An empty URL returns from the whole method, so the play button, Vimeo
                    // listeners and starting status below are never set.
                    if (TextUtils.isEmpty(videoUrl)) {
                        Log.d("getAntmediaServerVideo", "throws null");
                        return;
                    }
                    // The lesson becomes AppHelper's live lesson with the chosen URL stored on it
                    // and live mode switched on, so showLiveLesson loads it in the WebView.
                    AppHelper.getInstance().liveLesson = elementLessons;
                    isLivePlayerenabled = true;
                    AppHelper.getInstance().liveLesson.setVideo_url(videoUrl);
                    showLiveLesson(savedInstanceState);
                } else {
                    // Non-hosted lessons fetch a stream only when they have a video URL; the fetch
                    // uses the secure video id, not that URL.
                    if (!TextUtils.isEmpty(elementLessons.getVideo_url())) {
                        downloadVimeoVideo(elementLessons.getSecureVideoID());
                    }
                }
            }

            // With a prepared local copy it plays that; otherwise it hides the poster, shows Vimeo
            // and, for a lesson in progress, seeks Vimeo and any ExoPlayer to the stored second,
            // then starts ExoPlayer and the ad poll.
            findViewById(R.id.ivActivityRecommendedCoursePlayBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (canPlayVideoOffline) {
                        startOfflinePlayer();
                        videoPlayedOrNot = 1;
                        return;
                    }

                    flImageLayout.setVisibility(View.GONE);
                    vimeoPlayer.setVisibility(View.VISIBLE);
                    vimeoPlayer.setLoop(false);
                    Log.e("DDDDDDDDD", "ds" + elementLessons.getProgressStatus() + "..." + elementLessons.getSecondWatching());
                    // Only a "watching" status, in any letter case, resumes; a lesson with 120
                    // stored seconds starts Vimeo at 120 and ExoPlayer at 120000 ms.
                    if (elementLessons.getProgressStatus().toLowerCase().equals("watching")) {
                        vimeoPlayer.seekTo(elementLessons.getSecondWatching());
                        if (mSimpleExoPlayerView.getPlayer() != null) {
                            mSimpleExoPlayerView.getPlayer().seekTo(TimeUnit.SECONDS.toMillis(elementLessons.getSecondWatching()));
                        }
                    }
                    videoPlayedOrNot = 1;
                    if (mSimpleExoPlayerView.getPlayer() != null) {
                        mSimpleExoPlayerView.getPlayer().setPlayWhenReady(true);
                    }

                    handler.postDelayed(runnable, 1000);
                }
            });

            vimeoPlayer.addStateListener(vimeoPlayerStateListener);
            vimeoPlayer.addTextTrackListener(new VimeoPlayerTextTrackListener() {
                @Override
                public void onTextTrackChanged(@NonNull String label, @NonNull String kind, @NonNull String language) {
                    Log.d("Player", "onTextTrackChanged => " + label + " " + kind + " " + language);
                }
            });

            vimeoPlayer.addTimeListener(new VimeoPlayerTimeListener() {
                @Override
                public void onCurrentSecond(float seconds) {
                    Log.d("Player", "addTimeListener:onCurrentSecond => " + seconds);
                    // Vimeo reports its current time, and each report drives checkAndPlayAds for
                    // the start and middle ads.
                    checkAndPlayAds(seconds);
                }
            });

            // The starting watch state is the lesson's stored status, changed later by player
            // callbacks.
            progressStatus = elementLessons.getProgressStatus();
            vimeoPlayer.setFullscreenClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("VimeoPlayer ", "Full screen clicked");
                    vimeoPlayer.pause();
                    stopImageWaitingTimer();

                    // The full-screen player gets the Vimeo view plus the ad state and type; its
                    // result is read in onActivityResult.
                    Intent intent = VimeoFullScreenActivity.createIntent(ActivityEnrolledLessonsDetails.this, "REQUEST_ORIENTATION_LANDSCAPE", vimeoPlayer);
                    intent.putExtra("isAdsPlaying", isAdsPlaying);

                    intent.putExtra("type", adsPostype);

                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GetAllLession", "Error" + e.getLocalizedMessage());
        }
    }

    /**
     * Shows the progress dialog and asks DownloadHelper for a playable URL for the secure id;
     * success binds it to ExoPlayer, failure or cancel only hides the dialog. This listener is
     * separate from the activity's own download listener.
     */
    private void downloadVimeoVideo(int securedVideoId) {
        Prograssbar.showCustomProgress(this);
        DownloadHelper.getInstance().fetchVideoURL(securedVideoId, new DownloadHelper.DownloadListener() {
            @Override
            public void onDownlaodSucess(String video_url) {
                bindURLTOExoPlayer(video_url);
            }

            @Override
            public void onDownloadStart(DownloadProgress progressStatus) {

            }

            @Override
            public void onDownloadSucess(ElementLessons item) {

            }

            @Override
            public void onDownloadFailed() {
                Log.d("VideoURL => ", "onDownloadFailed");
                Prograssbar.hideCustomProgress();
            }

            @Override
            public void onDownloadCancelled() {
                Prograssbar.hideCustomProgress();
            }

            @Override
            public void onProgress(DownloadProgress progressStatus) {

            }
        });
    }

    /**
     * Records the URL for full screen, then builds a fresh streaming ExoPlayer on the main looper,
     * so the views are touched on the main thread whatever thread calls back, and prepares it
     * paused at the lesson's stored second.
     */
    private void bindURLTOExoPlayer(String video_url) {
        videoURL = video_url;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                Log.d("VideoURL => ", video_url);
                try {

                    BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    TrackSelection.Factory videoTrackSelectionFactory =
                            new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);

                    TrackSelector trackSelector =
                            new DefaultTrackSelector(videoTrackSelectionFactory);

                    LoadControl loadControl = new DefaultLoadControl();

                    SimpleExoPlayer player =
                            ExoPlayerFactory.newSimpleInstance(ActivityEnrolledLessonsDetails.this, trackSelector, loadControl);


                    // Produces DataSource instances through which media data is loaded.

                    DataSource.Factory dataSourceFactory =
                            new DefaultHttpDataSourceFactory("exoplayer_video");


                    Uri uri = Uri.parse(video_url);

                    ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    MediaSource videoSource = new ExtractorMediaSource(uri,
                            dataSourceFactory, extractorsFactory, null, null);
                    mSimpleExoPlayerView.setPlayer(player);
                    player.prepare(videoSource);

                    vimeoPlayer.setVisibility(View.GONE);
                    mSimpleExoPlayerView.setVisibility(View.VISIBLE);
                    mSimpleExoPlayerView.bringToFront();
                    long secondWatching = elementLessons.getSecondWatching();
                    // Stored seconds become milliseconds, so 75 seconds seeks to 75000.
                    player.seekTo(secondWatching * 1000);
                    player.setPlayWhenReady(false);
                    // The progress dialog from downloadVimeoVideo closes here on success; an
                    // exception before this line skips it.
                    Prograssbar.hideCustomProgress();
                    addExoPlayerListeners();

                } catch (Exception ex) {
                    Log.e("Build offline", ex.getLocalizedMessage());
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Routes the player's full-screen button to openFullScreenVideo and adds a state listener;
     * both ExoPlayer paths call this after preparing.
     */
    private void addExoPlayerListeners() {
        mSimpleExoPlayerView.findViewById(R.id.exo_fullscreen_button).bringToFront();
        mSimpleExoPlayerView.findViewById(R.id.exo_fullscreen_button).setOnClickListener(view -> {
            Log.d("video player", "fullscreen clikable");
            openFullScreenVideo();
        });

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
                // Each state change copies the current position into DownloadHelper's shared
                // resumeWatchedPos.
                DownloadHelper.getInstance().resumeWatchedPos = mSimpleExoPlayerView.getPlayer().getCurrentPosition();
                Log.d("player state", "playbackState" + playbackState);
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    Log.d("player completed", "ExoPlayer.STATE_ENDED");
                    isVideoWatchedFully = true;
                    progressStatus = "Watched";
                    // The end of the video also cancels any image-ad countdown.
                    stopImageWaitingTimer();
                }
                if (playbackState == ExoPlayer.STATE_READY) {
                    Log.d("ExoPlayer", "ExoPlayer.STATE_READY");
                    // Ready with playWhenReady set means real playback, so the ad poll starts
                    // here; offline it does not, in line with checkHasAd, which shows nothing
                    // without a connection.
                    if (mSimpleExoPlayerView.getPlayer().getPlayWhenReady()) {
                        videoPlayedOrNot = 1;
                        Log.d("ExoPlayer", "elementLessons.getSecondWatching() " + elementLessons.getSecondWatching());

                        if (AppHelper.getInstance().isNetworkAvailable(ActivityEnrolledLessonsDetails.this)) {
                            handler.postDelayed(runnable, 1000);
                        }
                    }
                }
                if (!progressStatus.equals("Watched")) {
                    if (playbackState == ExoPlayer.STATE_READY) {
                        progressStatus = "Watching";
                    }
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

    /**
     * Pauses inline playback, stops the poll and image timer, then opens full screen with the
     * stream URL, current position in milliseconds and the lesson ids; onActivityResult seeks back
     * to the position returned.
     */
    private void openFullScreenVideo() {

        stopImageWaitingTimer();
        mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
        if (runnable != null && handler != null) {
            handler.removeCallbacks(runnable);
        }
        Log.d("seek position ", String.valueOf(mSimpleExoPlayerView.getPlayer().getCurrentPosition()));
        Intent intent = VimeoFullScreenActivity.createIntent(ActivityEnrolledLessonsDetails.this, "REQUEST_ORIENTATION_LANDSCAPE", vimeoPlayer);
        intent.putExtra("isAdsPlaying", isAdsPlaying);
        intent.putExtra("type", adsPostype);
        intent.putExtra("url", videoURL);
        intent.putExtra("seek", mSimpleExoPlayerView.getPlayer().getCurrentPosition());
        intent.putExtra("courseID", elementLessons.getCourse_id());
        intent.putExtra("lessionID", elementLessons.getLessonNo());
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Runs once per poll tick on ExoPlayer positions in milliseconds: the middle ad at half the
     * duration, the end path once ended, the start ad in the first second of ready playback. For a
     * 600000 ms video the middle is 300000; at 300400 with an ad found it seeks back to 300000 and
     * pauses.
     */
    private void checkExoplayerAds() {
        Log.d("checkExoplayerAds", "Watch Ads");
        if (mSimpleExoPlayerView != null && mSimpleExoPlayerView.getPlayer() != null) {


            int currentRunningPosition = (int) mSimpleExoPlayerView.getPlayer().getCurrentPosition();
            int middlePositoin = (int) mSimpleExoPlayerView.getPlayer().getDuration();
            middlePositoin = middlePositoin / 2;

            Log.d("checkExoplayerAds", "currentRunningPosition " + currentRunningPosition);
            Log.d("checkExoplayerAds", "middlePositoin " + middlePositoin);

            Boolean isVideoEnded = mSimpleExoPlayerView.getPlayer().getPlaybackState() == ExoPlayer.STATE_ENDED;
            // The middle ad needs four things: the duration is known (not while the stream first
            // buffers), the midpoint has been reached, it has not yet run this playthrough, and
            // the video has not ended.
            if (mSimpleExoPlayerView.getPlayer().getDuration() != C.TIME_UNSET && currentRunningPosition >= middlePositoin && !isMiddleAdsPlayed && !isVideoEnded) {
                // When no middle ad exists the flag stays false, so the test repeats on each later
                // tick past the middle.
                if (checkHasAd("middle", 0)) {
                    handler.removeCallbacks(runnable);
                    isMiddleAdsPlayed = true;
                    mSimpleExoPlayerView.getPlayer().seekTo(middlePositoin);
                    mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
                }
            } else if (mSimpleExoPlayerView.getPlayer().getPlaybackState() == ExoPlayer.STATE_ENDED) {
                // An ended player rewinds, re-arms the middle ad and goes to the end ad or quiz
                // through updateExoPlayerEndAds.
                updateExoPlayerEndAds();
            } else {
                // The start ad needs no ad already showing, a position of at most 1000 ms and a
                // ready player.
                Boolean isFirstAppearAd = !isAdsPlaying && currentRunningPosition <= 1000 && mSimpleExoPlayerView.getPlayer().getPlaybackState() == ExoPlayer.STATE_READY;
                if (isFirstAppearAd) {
                    Log.d("Exo", "show first add");
                    if (checkHasAd("start", 0)) {
                        // The seek to 1000 ms and pause hold the video at the edge of the start
                        // window while the ad shows.
                        mSimpleExoPlayerView.getPlayer().seekTo(1000);
                        mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
                    }
                }
            }
        } else {
            Log.d("checkExoplayerAds", "Players throws null");
        }
    }


    /*
    Shows the start and middle ads of the Vimeo player for the current second.
     */
    private void checkAndPlayAds(float totalSeconds) {
        // Works in whole seconds against totalVideoDuration: with 120, the start ad can come at
        // second 1 and the middle branch from second 60, seeking back to 60 and pausing. While the
        // duration is still 0, the middle test holds for every second the start branch does not
        // take.
        int seconds = (int) totalSeconds;
        int middleDuration = totalVideoDuration / 2;
        int reminingSeconds = (totalVideoDuration - seconds);
        Log.d("Player", "checkAndPlayAds:middleDuration => " + middleDuration);
        //First adds appears only when new player started for watching that video.
        if (seconds == 1 && isAdsPlaying == false) {
            Log.d("Player", "show starting ads");
            if (checkHasAd("start", 0)) {
                // After a start ad Vimeo is moved to second 2 and paused, past the second-1
                // trigger.
                vimeoPlayer.seekTo(2);
                vimeoPlayer.pause();
            }
        }

        else if (seconds >= middleDuration) {
            // Unlike the start branch, this marks the middle ad done, seeks and pauses whether or
            // not checkHasAd found an ad.
            if (!isMiddleAdsPlayed) {
                checkHasAd("middle", seconds);
                isMiddleAdsPlayed = true;
                vimeoPlayer.seekTo(middleDuration);
                vimeoPlayer.pause();
                Log.d("Player", "show middle ads");
            }
        }

        else if (reminingSeconds == 0) {
            Log.d("Player", "show end ads");
        }
    }

    /**
     * Returns true only when online and AppHelper has an ad of this type for the given time, after
     * queuing it on the main looper. ExoPlayer calls pass 0 seconds; Vimeo passes its current
     * second.
     */
    private Boolean checkHasAd(String type, float seconds) {
        if (!AppHelper.getInstance().isConnected(ActivityEnrolledLessonsDetails.this)) {
            return false;
        }
        JSONObject currentSelectedAd = AppHelper.getInstance().hasAdsForThisLession(type, seconds);
        if (currentSelectedAd != null) {
            showAdsModel(type, currentSelectedAd);
            return true;
        }
        // Without an end ad the lesson's quiz follows its end at once; with one it follows the ad.
        if (type.equals("end")) {
            getLessonQuiz();
        }
        return false;
    }

    /**
     * Asks for this lesson's quiz and, when it has questions, opens ActivityContest's lesson_quiz
     * mode with them. Without questions nothing happens.
     */
    private void getLessonQuiz() {
        userService.get_lesson_quiz(AppHelper.getInstance().getStudentId(), String.valueOf(elementLessons.getId()), "lesson_quiz").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A response without a "result" array gives an empty list and so no quiz; a
                    // null body throws into the catch and is only printed.
                    JSONArray jsonArray = new JSONObject(response.body().string()).optJSONArray("result");
                    ArrayList<ElementContestQuestion> questionList = new ArrayList<>();
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        questionList.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), ElementContestQuestion.class));
                    }
                    if (!questionList.isEmpty()) {
                        // The questions travel as a serializable list extra, with the course name
                        // as the subject.
                        startActivity(new Intent(ActivityEnrolledLessonsDetails.this, ActivityContest.class).putExtra("type", "lesson_quiz")
                                .putExtra("questionList", questionList).putExtra("subjectName", selectedCourseDetails.getCourseName()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("lesson quiz error", "" + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Reports an image-ad view through AppHelper; the answer and any failure are only logged.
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
                    JSONObject t = new JSONObject(response.body().string());
                    Log.d("updateAdsApi", "onResponse:updateAdsApi " + t.toString());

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
     * Hops to the main looper, marks an ad as showing with its type and gets the ad data from
     * AppHelper. Image ads go to the overlay; anything else becomes an AdsViewFragment in the ad
     * container, with the poll stopped until onAdsPlayed restarts it.
     */
    private void showAdsModel(String type, JSONObject data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d("showAdsModel ", String.valueOf(data));

                isAdsPlaying = true;
                adsPostype = type;
                JSONObject updatedData = AppHelper.getInstance().getUpdatedVideoItem(type, data);
                try {
                    // A missing media_type is printed and the ad is treated as video.
                    if (updatedData.getString("media_type").equals("image")) {
                        showImageAds(type, updatedData);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AdsViewFragment dialog = new AdsViewFragment(type, updatedData, new AdsViewFragment.AdsStateListener() {
                    @Override
                    public void onPlayComplete(String type) {
                        Log.d("showAdsModel", "onPlayComplete " + type);
                        onAdsPlayed(type);
                    }
                });
                removeVideoWatchRunnable();
                showAdsView(dialog);
            }
        });

    }

    /**
     * Called when a video ad fragment finishes. After start and middle ads, playback resumes and
     * polling restarts, with the callback removed first so only one chain runs. After the end ad,
     * the player stays paused, polling stays off and the lesson's quiz is asked for.
     */
    private void onAdsPlayed(String pos) {
        appbar.setVisibility(View.VISIBLE);
        isAdsPlaying = false;
        if (!pos.equals("end")) {
            mSimpleExoPlayerView.getPlayer().setPlayWhenReady(true);
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
        } else {
            handler.removeCallbacks(runnable);
            mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
            getLessonQuiz();
        }
    }

    private void stopImageWaitingTimer() {
        if (imageWaitingTimer != null) {
            imageWaitingTimer.cancel();
        }
    }

    /**
     * Starts the image-ad countdown from the "duration" in AppHelper's ad JSON, read in seconds,
     * or 10 seconds without it; "15" gives 15000 ms. Ticks every 100 ms show the whole seconds
     * left as 00:SS.
     */
    private void startImagewaitingTimer() {
        if (imageWaitingTimer != null) {
            imageWaitingTimer.cancel();
        }
        JSONObject adsJSON = AppHelper.getInstance().getAdsJSON();
        int totalWaitingtime = 10 * 1000;
        if (adsJSON.has("duration")) {
            try {
                totalWaitingtime = Integer.parseInt(adsJSON.getString("duration"));
                totalWaitingtime = totalWaitingtime * 1000;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d("totalWaitingtime ", String.valueOf(totalWaitingtime));

        imageWaitingTimer = new CountDownTimer(totalWaitingtime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("imagewaitingTimer", "onTick " + millisUntilFinished);
                // Truncates to whole seconds: 14900 ms left shows 00:14, and 9500 ms shows 00:09
                // after zero-padding.
                int time = (int) (millisUntilFinished / 1000);
                String timeString = "00:";
                if (time < 10) {
                    timeString = timeString.concat("0").concat(String.valueOf(time));
                } else {
                    timeString = timeString.concat(String.valueOf(time));
                }
                leftduration.setText(timeString);
            }

            @Override
            public void onFinish() {
                Log.d("imagewaitingTimer", "onFinish ");
                leftduration.setText("00:00");
                // On expiry the overlay closes through closeImageAdView, which for an end ad goes
                // on to the quiz.
                closeImageAdView();
            }
        };
        imageWaitingTimer.start();
    }

    /**
     * Logs the view with the server, shows the overlay tagged with the ad type, loads the image
     * with Picasso and starts the countdown. A tap opens ad_linkurl with ACTION_VIEW, pauses the
     * video and closes the overlay.
     */
    private void showImageAds(String type, JSONObject data) {
        updateAdsApi();
        imageAdView.setVisibility(View.VISIBLE);
        imageAdView.setTag(type);
        imageAdView.bringToFront();
        leftduration.bringToFront();
        // The countdown label is kept hidden while the image shows.
        leftduration.setVisibility(View.GONE);

        ImageView imageView = findViewById(R.id.imageview);
        try {
            Picasso.with(this).load(data.getString("ad_url")).into(imageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startImagewaitingTimer();
        imageAdView.setOnClickListener(view -> {
            try {
                String url = data.getString("ad_linkurl");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
                closeImageAdView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // For start and middle ads the video keeps playing under the overlay; an end ad leaves the
        // player as it is.
        if (!type.equals("end")) {
            if (canPlayVideoOffline) {
                mSimpleExoPlayerView.getPlayer().setPlayWhenReady(true);

            } else {
                mSimpleExoPlayerView.getPlayer().setPlayWhenReady(true);
            }
        }
    }

    /**
     * Closing by timer or tap cancels the countdown and hides the overlay; an end ad then leads to
     * the quiz, as onAdsPlayed does for video ads.
     */
    private void closeImageAdView() {
        if (imageWaitingTimer != null) {
            imageWaitingTimer.cancel();
        }
        leftduration.setText("00:00");
        imageAdView.setVisibility(View.GONE);
        if ("end".equals(imageAdView.getTag())) {
            getLessonQuiz();
        }
    }

    /**
     * Brings the ad container forward and adds the fragment to it; each call adds a new fragment
     * rather than replacing one.
     */
    private void showAdsView(AdsViewFragment dialog) {
        findViewById(R.id.adsView).bringToFront();
        findViewById(R.id.adsView).setClickable(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.adsView, dialog).commit();
    }

    /**
     * Clears all three underlines and hides both panels, then marks the chosen tab; tab 3 has no
     * panel, so only its underline shows. Every call, including the first from
     * getAllLessonsDetails, refetches comments.
     */
    private void tabClickListeners(int pos) {
        TextView tvUnderLine1 = findViewById(R.id.tvUnderLine1);
        TextView tvUnderLine2 = findViewById(R.id.tvUnderLine2);
        TextView tvUnderLine3 = findViewById(R.id.tvUnderLine3);
        LinearLayout llActivityEnrolledCDLessonLayout = findViewById(R.id.llActivityEnrolledCDLessonLayout);
        LinearLayout llActivityEnrolledCDCommentsLayout = findViewById(R.id.llActivityEnrolledCDCommentsLayout);

        tvUnderLine1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tvUnderLine2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tvUnderLine3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        llActivityEnrolledCDLessonLayout.setVisibility(View.GONE);
        llActivityEnrolledCDCommentsLayout.setVisibility(View.GONE);
        getAllCommentList();
        if (pos == 1) {
            tvUnderLine1.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            llActivityEnrolledCDLessonLayout.setVisibility(View.VISIBLE);
        } else if (pos == 2) {
            tvUnderLine2.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            llActivityEnrolledCDCommentsLayout.setVisibility(View.VISIBLE);
        } else if (pos == 3) {
            tvUnderLine3.setBackgroundColor(getResources().getColor(R.color.colorBlue));
        }
    }

    /**
     * Fetches the lesson's comments and flattens each top-level comment followed by its replies
     * into one list for the adapter; a comment with 2 replies yields 3 rows, the second reply
     * marked last. Status -10 ends the session; any status other than 1, or an empty result, shows
     * the no-comments view.
     */
    private void getAllCommentList() {
        try {

            RecyclerView rvActivityEnrolledCommentList = findViewById(R.id.rvActivityEnrolledCommentList);
            LinearLayout llActivityEnrollDetailsNoComments = findViewById(R.id.llActivityEnrollDetailsNoComments);

            Call<ResponseBody> call = userService.get_lesson_comment(AppHelper.getInstance().getToken(), String.valueOf(elementLessons.getId()));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            String responseResult = response.body().string();
                            Log.e("response...-- ", "-->" + responseResult);
                            JSONObject jsonObject = new JSONObject(responseResult);
                            // The status is parsed from its string form here and read as an int
                            // below; a non-numeric status throws and is only printed.
                            if (Integer.parseInt(jsonObject.getString("status")) == -10) {
                                SharedPreferences settings = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                                // Both preference writes commit at once before the login screen
                                // clears the task and this screen finishes.
                                settings.edit().putInt("loginSession", 0).commit();
                                settings.edit().putBoolean("sessionexpired", true).commit();
                                startActivity(new Intent(ActivityEnrolledLessonsDetails.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                            } else if (jsonObject.getInt("status") == 1) {
                                ArrayList<ElementLessonComments> lessonComments = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                TextView tvActivityEDTotalComments = findViewById(R.id.tvActivityEDTotalComments);
                                if (jsonArray.length() > 0) {
                                    tvActivityEDTotalComments.setText(jsonArray.length() + " " + getResources().getString(R.string.comments));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                                        // Top-level rows get 0 and replies 1 in that argument,
                                        // each with the parent comment's reply count.
                                        lessonComments.add(new ElementLessonComments(
                                                jsonObj.getInt("commentId"), jsonObj.getInt("studentID"),
                                                jsonObj.getInt("lessonId"), jsonObj.getString("comment"),
                                                jsonObj.getString("dateCommented"), jsonObj.getString("parent_commentId"),
                                                jsonObj.getString("username"),
                                                jsonObj.getString("profilePic"), 0,
                                                jsonObj.getJSONArray("reply_list").length(), false));
                                        if (jsonObj.getJSONArray("reply_list").length() > 0) {
                                            JSONArray subJsonArray = jsonObj.getJSONArray("reply_list");
                                            if (subJsonArray.length() > 0) {
                                                for (int j = 0; j < subJsonArray.length(); j++) {
                                                    boolean lastReply = false;
                                                    if (j == (subJsonArray.length() - 1)) {
                                                        lastReply = true;
                                                    }
                                                    JSONObject jsonSubObj = subJsonArray.getJSONObject(j);
                                                    lessonComments.add(new ElementLessonComments(
                                                            jsonSubObj.getInt("commentId"), jsonSubObj.getInt("studentID"),
                                                            jsonSubObj.getInt("lessonId"), jsonSubObj.getString("comment"),
                                                            jsonSubObj.getString("dateCommented"), jsonSubObj.getString("parent_commentId"),
                                                            jsonSubObj.getString("username"),
                                                            jsonSubObj.getString("profilePic"), 1,
                                                            jsonObj.getJSONArray("reply_list").length(), lastReply));
                                                }
                                            }
                                        }
                                    }
                                    rvActivityEnrolledCommentList.setVisibility(View.VISIBLE);
                                    AdapterLessonCommentList adapter = new AdapterLessonCommentList(ActivityEnrolledLessonsDetails.this, lessonComments, new AdapterLessonCommentList.DashboardListeners() {
                                        @Override
                                        public void rowClick(View view, int position) {

                                        }

                                        @Override
                                        public void replyClick(View view, int position) {
                                            // The position indexes the flattened list, so replying
                                            // to a reply passes that reply's own commentId to
                                            // replyComment.
                                            ElementLessonComments elementLessonComments = lessonComments.get(position);
                                            dialogReplyComment(elementLessonComments, position);

                                        }

                                    });
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityEnrolledLessonsDetails.this);
                                    rvActivityEnrolledCommentList.setLayoutManager(layoutManager);
                                    rvActivityEnrolledCommentList.setAdapter(adapter);
                                    rvActivityEnrolledCommentList.setLayoutManager(layoutManager);
                                } else {

                                    llActivityEnrollDetailsNoComments.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llActivityEnrollDetailsNoComments.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Network failures are ignored and the list stays as it was.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the comment dialog; sending with empty text shows an error banner and closes the
     * dialog without a request, otherwise addComment posts the text.
     */
    private void dialogAddComment() {
        try {
            LayoutInflater li = LayoutInflater.from(this);
            View dialogView = li.inflate(R.layout.dialog_comment, null);
            Dialog dialog = new Dialog(this, R.style.dialogRound);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);

            TextView tvDialofCommentTitle = dialogView.findViewById(R.id.tvDialogCommentTitle);
            final TextView tvDialofCommentCommentText = dialogView.findViewById(R.id.tvDialofCommentCommentText);
            TextView tvDialofCommentCancel = dialogView.findViewById(R.id.tvDialogCommentCancel);
            TextView tvDialofCommentAddChange = dialogView.findViewById(R.id.tvDialogCommentAddChange);
            tvDialofCommentCommentText.setHint(getResources().getString(R.string.input_comment_description));

            if (tempElementComments == null) {
                tvDialofCommentTitle.setText("" + getResources().getString(R.string.add_comments));
                tvDialofCommentAddChange.setText("" + getResources().getString(R.string.add));
            } else {
                tvDialofCommentTitle.setText("" + getResources().getString(R.string.change_comments));
                tvDialofCommentAddChange.setText("" + getResources().getString(R.string.change));
                tvDialofCommentCommentText.setText("" + tempElementComments.getComment());
            }

            tvDialofCommentCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            tvDialofCommentAddChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tvDialofCommentCommentText.getText().toString().length() == 0) {
                        Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout)) // Activity, Fragment or ViewGroup
                                .setTitle("Error!!")
                                .setMessage(getResources().getString(R.string.enter_comment_text_error), R.color.colorWhite)
                                .setDuration(2000)
                                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                .setCornerRadius(10, 5)
                                .sneak(R.color.error);
                        dialog.dismiss();
                    } else {
                        addComment(tvDialofCommentCommentText.getText().toString());
                        dialog.dismiss();
                    }

                }
            });
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the list and empty view while saving, then rebuilds the list from the "result" array
     * the save returns, in the same flattened form as getAllCommentList; a failed request leaves
     * both hidden.
     */
    private void addComment(String comment) {
        try {
            RecyclerView rvActivityEnrolledCommentList = findViewById(R.id.rvActivityEnrolledCommentList);
            LinearLayout llActivityEnrollDetailsNoComments = findViewById(R.id.llActivityEnrollDetailsNoComments);
            TextView tvActivityEDTotalComments = findViewById(R.id.tvActivityEDTotalComments);
            TextView tvActivityEDAddComments = findViewById(R.id.tvActivityEDAddComments);
            rvActivityEnrolledCommentList.setVisibility(View.GONE);
            llActivityEnrollDetailsNoComments.setVisibility(View.GONE);
            SharedPreferences preferences = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
            // The student id comes from the app's shared preferences and is empty when none is
            // stored.
            Call<ResponseBody> call = userService.save_lesson_comment(AppHelper.getInstance().getToken(), preferences.getString("student_id", ""), String.valueOf(elementLessons.getId()), comment);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            String responseResult = response.body().string();
                            Log.e("response...-- ", "-->" + responseResult);
                            JSONObject jsonObject = new JSONObject(responseResult);
                            if (Integer.parseInt(jsonObject.getString("status")) == -10) {
                                SharedPreferences settings = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                                settings.edit().putInt("loginSession", 0).commit();
                                settings.edit().putBoolean("sessionexpired", true).commit();
                                startActivity(new Intent(ActivityEnrolledLessonsDetails.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                            } else if (jsonObject.getInt("status") == 1) {
                                ArrayList<ElementLessonComments> lessonComments = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                TextView tvActivityEDTotalComments = findViewById(R.id.tvActivityEDTotalComments);
                                if (jsonArray.length() > 0) {
                                    tvActivityEDTotalComments.setText(jsonArray.length() + " " + getResources().getString(R.string.comments));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                                        lessonComments.add(new ElementLessonComments(
                                                jsonObj.getInt("commentId"), jsonObj.getInt("studentID"),
                                                jsonObj.getInt("lessonId"), jsonObj.getString("comment"),
                                                jsonObj.getString("dateCommented"), jsonObj.getString("parent_commentId"),
                                                jsonObj.getString("username"),
                                                jsonObj.getString("profilePic"), 0,
                                                jsonObj.getJSONArray("reply_list").length(), false));
                                        if (jsonObj.getJSONArray("reply_list").length() > 0) {
                                            JSONArray subJsonArray = jsonObj.getJSONArray("reply_list");
                                            if (subJsonArray.length() > 0) {
                                                for (int j = 0; j < subJsonArray.length(); j++) {
                                                    boolean lastReply = false;
                                                    if (j == (subJsonArray.length() - 1)) {
                                                        lastReply = true;
                                                    }
                                                    JSONObject jsonSubObj = subJsonArray.getJSONObject(j);
                                                    lessonComments.add(new ElementLessonComments(
                                                            jsonSubObj.getInt("commentId"), jsonSubObj.getInt("studentID"),
                                                            jsonSubObj.getInt("lessonId"), jsonSubObj.getString("comment"),
                                                            jsonSubObj.getString("dateCommented"), jsonSubObj.getString("parent_commentId"),
                                                            jsonSubObj.getString("username"),
                                                            jsonSubObj.getString("profilePic"), 1,
                                                            jsonObj.getJSONArray("reply_list").length(), lastReply));
                                                }
                                            }
                                        }
                                    }
                                    rvActivityEnrolledCommentList.setVisibility(View.VISIBLE);
                                    AdapterLessonCommentList adapter = new AdapterLessonCommentList(ActivityEnrolledLessonsDetails.this, lessonComments, new AdapterLessonCommentList.DashboardListeners() {
                                        @Override
                                        public void rowClick(View view, int position) {

                                        }

                                        @Override
                                        public void replyClick(View view, int position) {
                                            ElementLessonComments elementLessonComments = lessonComments.get(position);
                                            dialogReplyComment(elementLessonComments, position);

                                        }

                                    });
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityEnrolledLessonsDetails.this);
                                    rvActivityEnrolledCommentList.setLayoutManager(layoutManager);
                                    rvActivityEnrolledCommentList.setAdapter(adapter);
                                    rvActivityEnrolledCommentList.setLayoutManager(layoutManager);
                                } else {

                                    llActivityEnrollDetailsNoComments.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llActivityEnrollDetailsNoComments.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog layout as dialogAddComment, retitled for a reply; the chosen comment and its
     * list position are passed to replyComment.
     */
    private void dialogReplyComment(ElementLessonComments elementLessonComments, int position) {
        try {
            LayoutInflater li = LayoutInflater.from(this);
            View dialogView = li.inflate(R.layout.dialog_comment, null);
            Dialog dialog = new Dialog(this, R.style.dialogRound);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);

            TextView tvDialofCommentTitle = dialogView.findViewById(R.id.tvDialogCommentTitle);
            final TextView tvDialofCommentCommentText = dialogView.findViewById(R.id.tvDialofCommentCommentText);
            TextView tvDialofCommentCancel = dialogView.findViewById(R.id.tvDialogCommentCancel);
            TextView tvDialofCommentAddChange = dialogView.findViewById(R.id.tvDialogCommentAddChange);
            tvDialofCommentCommentText.setHint(getResources().getString(R.string.input_reply_comment_description));
            tvDialofCommentCommentText.setHint(getResources().getString(R.string.input_reply_comment_description));
            tvDialofCommentTitle.setText(getResources().getString(R.string.reply_comment));
            tvDialofCommentCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tvDialofCommentAddChange.setText(getResources().getString(R.string.reply));
            tvDialofCommentAddChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tvDialofCommentCommentText.getText().toString().length() == 0) {
                        Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout)) // Activity, Fragment or ViewGroup
                                .setTitle("Error!!")
                                .setMessage(getResources().getString(R.string.enter_comment_text_error), R.color.colorWhite)
                                .setDuration(2000)
                                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                .setCornerRadius(10, 5)
                                .sneak(R.color.error);
                        dialog.dismiss();
                    } else {
                        replyComment(tvDialofCommentCommentText.getText().toString(), elementLessonComments, position);
                        dialog.dismiss();
                    }

                }
            });
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a reply under the chosen comment's id and rebuilds the list from the returned result
     * like addComment; unlike the other two comment calls it has no -10 session check.
     */
    private void replyComment(String comment, ElementLessonComments elementLessonComments, int position) {
        try {
            RecyclerView rvActivityEnrolledCommentList = findViewById(R.id.rvActivityEnrolledCommentList);
            LinearLayout llActivityEnrollDetailsNoComments = findViewById(R.id.llActivityEnrollDetailsNoComments);
            TextView tvActivityEDTotalComments = findViewById(R.id.tvActivityEDTotalComments);
            TextView tvActivityEDAddComments = findViewById(R.id.tvActivityEDAddComments);
            rvActivityEnrolledCommentList.setVisibility(View.GONE);
            llActivityEnrollDetailsNoComments.setVisibility(View.GONE);
            SharedPreferences preferences = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
            Call<ResponseBody> call = userService.reply_comment(AppHelper.getInstance().getToken(), preferences.getString("student_id", ""), String.valueOf(elementLessons.getId()), comment, String.valueOf(elementLessonComments.getCommentId()));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            String responseResult = response.body().string();
                            Log.e("response...-- ", "-->" + responseResult);
                            JSONObject jsonObject = new JSONObject(responseResult);
                            if (jsonObject.getInt("status") == 1) {
                                ArrayList<ElementLessonComments> lessonComments = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                TextView tvActivityEDTotalComments = findViewById(R.id.tvActivityEDTotalComments);
                                if (jsonArray.length() > 0) {
                                    tvActivityEDTotalComments.setText(jsonArray.length() + " " + getResources().getString(R.string.comments));

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                                        lessonComments.add(new ElementLessonComments(
                                                jsonObj.getInt("commentId"), jsonObj.getInt("studentID"),
                                                jsonObj.getInt("lessonId"), jsonObj.getString("comment"),
                                                jsonObj.getString("dateCommented"), jsonObj.getString("parent_commentId"),
                                                jsonObj.getString("username"),
                                                jsonObj.getString("profilePic"), 0,
                                                jsonObj.getJSONArray("reply_list").length(), false));
                                        if (jsonObj.getJSONArray("reply_list").length() > 0) {
                                            JSONArray subJsonArray = jsonObj.getJSONArray("reply_list");
                                            if (subJsonArray.length() > 0) {
                                                for (int j = 0; j < subJsonArray.length(); j++) {
                                                    boolean lastReply = false;
                                                    if (j == (subJsonArray.length() - 1)) {
                                                        lastReply = true;
                                                    }
                                                    JSONObject jsonSubObj = subJsonArray.getJSONObject(j);
                                                    lessonComments.add(new ElementLessonComments(
                                                            jsonSubObj.getInt("commentId"), jsonSubObj.getInt("studentID"),
                                                            jsonSubObj.getInt("lessonId"), jsonSubObj.getString("comment"),
                                                            jsonSubObj.getString("dateCommented"), jsonSubObj.getString("parent_commentId"),
                                                            jsonSubObj.getString("username"),
                                                            jsonSubObj.getString("profilePic"), 1,
                                                            jsonObj.getJSONArray("reply_list").length(), lastReply));
                                                }
                                            }
                                        }
                                    }
                                    rvActivityEnrolledCommentList.setVisibility(View.VISIBLE);
                                    AdapterLessonCommentList adapter = new AdapterLessonCommentList(ActivityEnrolledLessonsDetails.this, lessonComments, new AdapterLessonCommentList.DashboardListeners() {
                                        @Override
                                        public void rowClick(View view, int position) {

                                        }

                                        @Override
                                        public void replyClick(View view, int position) {
                                            ElementLessonComments elementLessonComments = lessonComments.get(position);
                                            dialogReplyComment(elementLessonComments, position);

                                        }

                                    });
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(ActivityEnrolledLessonsDetails.this);
                                    rvActivityEnrolledCommentList.setLayoutManager(layoutManager);
                                    rvActivityEnrolledCommentList.setAdapter(adapter);
                                    rvActivityEnrolledCommentList.setLayoutManager(layoutManager);
                                } else {

                                    llActivityEnrollDetailsNoComments.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llActivityEnrollDetailsNoComments.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vimeo callbacks feed the middle-ad point, the saved position and the watch state.
     */
    VimeoPlayerStateListener vimeoPlayerStateListener = new VimeoPlayerStateListener() {
        /**
         * Called with a seconds float when the video starts playing
         *
         * @param timeSeconds The time in seconds that resuming the video resumed from
         */
        @Override
        public void onPlaying(float timeSeconds) {
            Log.d("Vimeoplayer", "onPlaying " + timeSeconds);
            // The reported seconds are stored as totalVideoDuration, which checkAndPlayAds halves
            // for the middle ad.
            totalVideoDuration = (int) timeSeconds;
            int middleDuration = totalVideoDuration / 2;
            int seconds = (int) vimeoPlayer.getCurrentTimeSeconds();
        }

        /**
         * Called with a seconds float when the video pauses
         *
         * @param seconds The time in seconds that pausing the video paused at
         */
        @Override
        public void onPaused(float seconds) {

            // A pause records the whole-second position and marks the lesson "Watching".
            int lastPlayedSeconds = (int) seconds;
            Log.d("Vimeoplayer", "onPaused " + lastPlayedSeconds);
            videoPlayedSeconds = lastPlayedSeconds;
            progressStatus = "Watching";
        }

        /**
         * Called with a seconds float when the video ends
         *
         * @param seconds The time in seconds that the video ended at
         */
        @Override
        public void onEnded(float seconds) {
            // Asks for the end ad (or, with none and a connection, the quiz), pauses, and re-arms
            // the middle ad for the next playthrough.
            int time = (int) seconds;
            Log.d("Vimeoplayer", "onEnded " + time);
            checkHasAd("end", time);
            vimeoPlayer.pause();
            isMiddleAdsPlayed = false;
            Log.d("Player", "show middle ads");
            try {
                // Half a second later the saved position is reset to 0 and the state set to
                // "Watched", overwriting what onPaused, called for the pause above, may have set.
                new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        videoPlayedSeconds = 0;
                        progressStatus = "Watched";
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Acts only on an OK result for REQUEST_CODE with data: seeks the inline ExoPlayer to
     * RESULT_STATE_VIDEO_PLAY_AT, in milliseconds and 0 when absent, and leaves it paused.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isAdsPlaying) {
            Log.d("onActivityResult", "isAdsPlaying " + isAdsPlaying);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                long seek = data.getLongExtra("RESULT_STATE_VIDEO_PLAY_AT", 0);
                mSimpleExoPlayerView.getPlayer().seekTo(seek);
                mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
            }
        }
    }

    /*
    Sends the watch progress to the server, stores it locally and closes the screen.
    Live and Hortel lessons are closed without saving.
    */
    private void saveVideoProgress() {
        if (isLivePlayerenabled) {
            finish();
            return;
        }
        if (isEnableHortel) {
            finish();
            return;
        }
        try {
            // Stops the image timer and poll so no ad or quiz starts while the save runs.
            stopImageWaitingTimer();
            if (handler != null) {
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
            }
            // Raises AppHelper's two refresh flags before the request goes out.
            AppHelper.getInstance().needUpdateForEnrollcourse = true;
            AppHelper.getInstance().needUpdateForFragementWatch = true;

            Prograssbar.showCustomProgress(this);
            SharedPreferences preferences = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
            if (progressStatus.isEmpty()) {
                progressStatus = "Active";
            }
            // Unless watched, the position is read from ExoPlayer in milliseconds and stored in
            // seconds, truncated: 95400 ms gives 95.
            if (!progressStatus.equals("Watched") && mSimpleExoPlayerView.getPlayer() != null) {

                int milliSeconds = (int) mSimpleExoPlayerView.getPlayer().getCurrentPosition();
                videoPlayedSeconds = milliSeconds;
                videoPlayedSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliSeconds);
            }

            // A full watch sends 0 seconds and stores 0 on the lesson.
            if (isVideoWatchedFully) {
                videoPlayedSeconds = 0;
            }

            Log.d("videoPlayedSeconds ", String.valueOf(videoPlayedSeconds));

            // The local history key is the course id and lesson number joined by a dash, such as
            // "12-3", mapped to the watch state.
            String watchedPosId = elementLessons.getCourse_id().concat("-").concat(elementLessons.getLessonNo());
            DownloadHelper.getInstance().getWatchingdHistory().put(watchedPosId, progressStatus);
            // The shared lesson is updated before the request, so the new position and state hold
            // even if the request fails.
            elementLessons.setSecondWatching(videoPlayedSeconds);
            elementLessons.setProgressStatus(progressStatus);
            Call<ResponseBody> call = userService.save_lesson_progress(AppHelper.getInstance().getToken(), preferences.getString("student_id", ""), String.valueOf(selectedCourseDetails.getId()), String.valueOf(elementLessons.getId()), progressStatus, String.valueOf(videoPlayedSeconds));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Prograssbar.hideCustomProgress();
                        try {

                            String responseResult = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseResult);
                            // With status 1 the returned lesson array is stored under "lesson_arr"
                            // in shared preferences. Every branch, success, error or failure,
                            // writes the local record and finishes, so the screen always closes
                            // after the answer.
                            if (jsonObject.getInt("status") == 1) {
                                saveOfflineStatus();
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                SharedPreferences preferences = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                                preferences.edit().putString("lesson_arr", jsonArray.toString()).commit();
                            }
                            saveOfflineStatus();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            saveOfflineStatus();
                            finish();
                        }
                    } else {
                        saveOfflineStatus();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Prograssbar.hideCustomProgress();
                    Log.e("video progress error", "" + t.getLocalizedMessage());
                    saveOfflineStatus();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the lesson, with its updated position and state, to the local database; nothing
     * happens without a lesson.
     */
    public void saveOfflineStatus() {
        if (elementLessons != null) {
            dbHelper.updateOfflineLession(elementLessons);
        }
    }


    /*
    Live video helper method.
     */

    private void onResumeLiveVideo() {
        // Reloads the live URL and resumes the WebView, since onPause cleared the page; it returns
        // quietly without a live lesson or URL.
        ElementLessons liveLesson = AppHelper.getInstance().liveLesson;
        if (liveLesson == null) {
            return;
        } else {
            if (TextUtils.isEmpty(liveLesson.getLiveUrl())) {
                return;
            }
        }
        liveVideoView.loadUrl(liveLesson.getLiveUrl());
        liveVideoView.onResume();
    }

    /**
     * Called from onPause; onResumeLiveVideo loads the live URL again when the screen comes back
     * in live mode.
     */
    private void stopLiveVideo() {
        liveVideoView.loadUrl("");
    }

    /**
     * Asks DownloadHelper to cancel its last video download and stops the players, then saves
     * progress when playback began and the lesson is not yet watched, which finishes after the
     * server answers, or finishes at once.
     */
    @Override
    public void onBackPressed() {
        cancelLastVideoDownload();
        clearLocalVideoPlayer();
        if (mSimpleExoPlayerView.getPlayer() != null) {
            mSimpleExoPlayerView.getPlayer().stop();
        }
        if (videoPlayedOrNot == 1 && !elementLessons.getProgressStatus().toLowerCase().equals("watched")) {
            saveVideoProgress();
        } else {
            finish();
        }
    }

    private void cancelLastVideoDownload() {
        DownloadHelper.getInstance().cancelLastVideoDownload();
    }


    /**
     * Stops and then releases whatever ExoPlayer the view holds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearLocalVideoPlayer();
        if (mSimpleExoPlayerView.getPlayer() != null) {
            mSimpleExoPlayerView.getPlayer().release();
        }
    }

    private void clearLocalVideoPlayer() {
        if (mSimpleExoPlayerView != null) {
            if (mSimpleExoPlayerView.getPlayer() != null) {
                mSimpleExoPlayerView.getPlayer().stop();
            }
        }
    }

    /**
     * Acts only when the finished lesson has the same course id and lesson number as this one:
     * shows the icon again, marks the lesson saved with a success toast and builds the offline
     * player so the copy can play at once.
     */
    @Override
    public void onDownloadSucess(ElementLessons lessons) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (elementLessons.getCourse_id().equals(lessons.getCourse_id()) &&
                        elementLessons.getLessonNo().equals(lessons.getLessonNo())
                ) {
                    Log.d("onDownloadSucess", "true");
                    showHideDownloadBtn(true);
                    reloadCells(elementLessons, false);
                    buildOfflinePlayer();
                }
            }
        });
    }

    @Override
    public void onDownloadStart(DownloadProgress progressStatus) {

    }

    /**
     * Brings back the download icon and shows a network-error banner; also reached when
     * saveDownloadStatus's request fails.
     */
    @Override
    public void onDownloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHideDownloadBtn(true);

                Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout)) // Activity, Fragment or ViewGroup
                        .setTitle(getResources().getString(R.string.network_error))
                        .setMessage(getResources().getString(R.string.download_failed), R.color.colorWhite)
                        .setDuration(2000)
                        .setCornerRadius(10, 5)
                        .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                        .sneak(R.color.error);
            }
        });

    }

    /**
     * A cancelled download only brings the icon back.
     */
    @Override
    public void onDownloadCancelled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                showHideDownloadBtn(true);
            }
        });

    }

    /**
     * Moves the ring only while this lesson's download id is active, switching from icon to ring
     * first if the icon is still showing.
     */
    @Override
    public void onProgress(DownloadProgress progressStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("lession details ", "onProgress " + String.valueOf(progressStatus));
                String downloadID = AppHelper.getInstance().getDownloadID(elementLessons);
                Log.d("downloadID ??  ", "onProgress " + downloadID);
                if (DownloadHelper.getInstance().isDownloading(downloadID)) {
                    if (downloadButtonProgress.getVisibility() == View.GONE) {
                        showHideDownloadBtn(false);
                    }
                    downloadButtonProgress.setProgress(progressStatus.getProgressVal());
                }
            }
        });
    }


    /**
     * Lets the live page's video go full screen: the page's custom view is laid over the whole
     * window decor, and leaving restores the saved UI flags and orientation and tells the page.
     */
    private class MyChrome extends WebChromeClient {

        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {
        }

        /**
         * A poster is returned only while the custom view is showing; otherwise null.
         */
        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(ActivityEnrolledLessonsDetails.this.getApplicationContext().getResources(), 2130837573);
        }

        public void onHideCustomView() {
            ((FrameLayout) ActivityEnrolledLessonsDetails.this.getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            ActivityEnrolledLessonsDetails.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            ActivityEnrolledLessonsDetails.this.setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }


        /**
         * A second show request while one view is up hides the current one instead of stacking
         * another.
         */
        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // The current UI flags and orientation are saved first so onHideCustomView can put
            // them back.
            this.mOriginalSystemUiVisibility = ActivityEnrolledLessonsDetails.this.getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = ActivityEnrolledLessonsDetails.this.getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout) ActivityEnrolledLessonsDetails.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ActivityEnrolledLessonsDetails.this.getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    /**
     * Keeps the live WebView's state across recreation; onRestoreInstanceState puts it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        liveVideoView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        liveVideoView.restoreState(savedInstanceState);
    }

    /**
     * The activity's own listener ignores URL results; stream URLs arrive through the listener in
     * downloadVimeoVideo.
     */
    @Override
    public void onDownlaodSucess(String url) {

    }
}
