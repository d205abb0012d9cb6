package com.ralsanor.net;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerStateListener;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.irozon.sneaker.Sneaker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ralsanor.Adapter.AdapterEnrollCommentList;
import com.ralsanor.Adapter.AdapterEnrolledCourseDetails;
import com.ralsanor.Adapter.AdapterEnrolledRelatedCourses;
import com.ralsanor.Adapter.AdapterQuizList;
import com.ralsanor.Adapter.CourseGroupAdapter;
import com.ralsanor.Element.CourseDetails;
import com.ralsanor.Element.CourseGroupDataSource;
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementComments;
import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Element.ElementQuizList;
import com.ralsanor.Element.QuizVideoItem;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.Utils.PaymentAlertModel;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.db.DBHelper;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.helper.NetworkChangeReceiver;
import com.ralsanor.quiz.QuizVideoList;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements DownloadHelper.DownloadListener so download events for lessons reach this screen once
 * checkDownloadInProgress registers it, and CourseGroupAdapter.OnRowItemclickListener so lesson
 * rows and group headers of every section send their clicks here.
 */
public class ActivityEnrolledCourseDetails extends AppCompatActivity implements DownloadHelper.DownloadListener, CourseGroupAdapter.OnRowItemclickListener {

    /**
     * Analytics client; onCreate tracks one event named after this class each time the activity is
     * created.
     */
    MixpanelAPI mixpanelAPI;

    /**
     * Retrofit interface, assigned only in initMethods; the exercise list and comment saving both
     * call through it, so they depend on initMethods having run first.
     */
    UserService userService;
    /**
     * The course on display. Outside live mode it is the serializable "elementEnrolledCourses"
     * extra; in live mode loadDetails creates it from the parsed details. Titles, thumbnails, quiz
     * and comment requests, payment checks and lesson hand-offs all read it.
     */
    ElementEnrolledCourses elementEnrolledCourses;
    AdapterEnrolledCourseDetails adapterEnrolledCourseDetails;
    /**
     * Created empty in getAllLessonsDetails; getObjectPos searches it by course id and lesson
     * number.
     */
    ArrayList<ElementLessons> elementLessons;
    int calledApiOnce = 0;
    /**
     * Vimeo header player, looked up in getAllLessonsDetails; hidden whenever the ExoPlayer view
     * or the WebView takes over the header.
     */
    VimeoPlayerView vimeoPlayer;
    /**
     * Request code shared by both fullscreen launches (the ExoPlayer hand-off and the Vimeo
     * player); onActivityResult acts only on results that carry it.
     */
    int REQUEST_CODE = 1234;
    /**
     * The current student's own comment, or null. getAllCommentList and addChangeComment set it
     * when a comment's student id matches "student_id" in preferences; non-null switches the
     * comment dialog to change mode and prefills its text.
     */
    ElementComments tempElementComments = null;

    /**
     * 1 after the About tab was last tapped, 0 after Lessons or Comments; onResume rebuilds the
     * exercise list from cached preferences only when it is 1.
     */
    int backPressForQuiz = 0;
    private RecyclerView rvActivityEnrolledCDList;
    /**
     * Only seeds isLivePlayerenabled below.
     */
    private Boolean canPlayVideoOffline = false;
    /**
     * Filled in onCreate: TYPE is the "type" string extra (null when absent) and COURSE_ID the int
     * "courseID" extra as text. Both go to the details request; COURSE_ID also to the quiz and
     * solution-video requests.
     */
    private String TYPE = "", COURSE_ID = "";
    /**
     * Hosts either the YouTube embed HTML from showYouTubeVideo or the live lesson page;
     * stopLiveVideo blanks it.
     */
    private WebView liveVideoView;
    /**
     * Null until initAdapter first runs. The download listener is registered in onResume, before
     * loadDetails can have built any section, so each download callback checks for null first.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;
    private List<CourseGroupDataSource> groupDataSourcesList = new ArrayList<CourseGroupDataSource>();

    /**
     * Row position from the last download/delete button click, stored by onItemclicked.
     */
    private int childPositon;
    private DBHelper dbHelper;
    private int flatPosition;
    private   TextView titleview;
    /**
     * ExoPlayer view; a player is attached only by bindURLTOExoPlayer, so most uses check
     * getPlayer() for null first. openFullScreenVideo is reached only from the fullscreen button
     * wired after a player is attached.
     */
    private SimpleExoPlayerView mSimpleExoPlayerView;

    /**
     * True when the intent's "isLiveLesson" extra is set, since onCreate overwrites this default.
     * It defers course setup to loadDetails, makes downloadVimeoVideo return at once and stops
     * updateLivePlayer from opening the lesson screen.
     */
    private Boolean isLivePlayerenabled = canPlayVideoOffline;
    /**
     * Course details parsed by loadDetails; null until that response arrives. The comments tab,
     * the live lesson and the fullscreen URL choice read it.
     */
    private CourseDetails selectedCourseDetils;
    private TextView descriptionview;
    /**
     * Shimmer placeholder shown while course details or the course video load.
     */
    private ShimmerFrameLayout loaderLayout;

    public Map<String, List<ElementLessons>> localEnrollList = new HashMap<>();

    /**
     * Reacts to connectivity broadcasts while registered, from onResume to onPause: losing the
     * network, as AppHelper judges it, leaves the screen through showOffline, while a regained
     * connection is only logged.
     */
    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean currentNetStats = AppHelper.getInstance().isNetworkAvailable(context);

            if (currentNetStats) {
                Log.d("Wifi state", "wifi has connected");
            } else {
                Log.d("Wifi state", "wifi not connected");
                showOffline();
            }
        }
    };

    /**
     * Going offline is handled as a back press, which also stops the ExoPlayer.
     */
    private void showOffline() {
        onBackPressed();
    }



    /**
     * Mirror of onResume: the receiver is dropped so no offline exit fires while paused, the
     * WebView is blanked to end live or embedded playback, and the ExoPlayer is only paused rather
     * than stopped, keeping its position for a later resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkChanges();
        stopLiveVideo();
        if (mSimpleExoPlayerView.getPlayer() != null)
            mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
    }

    private void registerNetworkBroadcastForNougat() {
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered; it
     * is caught and printed instead of crashing the pause.
     */
    protected void unregisterNetworkChanges() {
        try {
            if (mNetworkReceiver != null)
                unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * super normally finishes the activity; the player is then stopped, which, unlike pausing,
     * ends playback entirely.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mSimpleExoPlayerView.getPlayer() != null)
            mSimpleExoPlayerView.getPlayer().stop();
    }

    /**
     * Loading an empty URL replaces the current page, ending embedded or live playback without
     * destroying the WebView.
     */
    private void stopLiveVideo() {
        liveVideoView.loadUrl("");

    }

    /**
     * Reloads the live lesson URL and resumes the WebView, but only when details are loaded, a
     * live lesson exists and its URL is non-empty.
     */
    private void onResumeLiveVideo() {
        if (selectedCourseDetils != null && selectedCourseDetils.getLive_lesson() != null) {
            if (!TextUtils.isEmpty(selectedCourseDetils.getLive_lesson().getLiveUrl())) {
                liveVideoView.loadUrl(selectedCourseDetils.getLive_lesson().getLiveUrl());
                liveVideoView.onResume();
            }
        }
    }



    /**
     * Asks DownloadHelper for a playable URL of the lesson at position and hands the URL to
     * bindURLTOExoPlayer when it arrives. Only the URL, failure and cancel callbacks act here; the
     * last two close the progress dialog opened below. In live mode nothing happens.
     */
    private void downloadVimeoVideo(int position) {
        if (isLivePlayerenabled) {
            return;
        }

        // Closed by bindURLTOExoPlayer once the player is built, or by the failure or cancel
        // callback.
        Prograssbar.showCustomProgress(this);


        // A one-off anonymous listener for this request, separate from the activity's own
        // registration with DownloadHelper.
        DownloadHelper.getInstance().fetchVideoURL(position, new DownloadHelper.DownloadListener() {
            @Override
            public void onDownloadStart(DownloadProgress progress) {

            }

            @Override
            public void onDownloadSucess(ElementLessons elementLesson) {


            }

            @Override
            public void onDownlaodSucess(String url) {
                // In this listener the callback's string is the video URL.
                bindURLTOExoPlayer(url);
            }

            @Override
            public void onProgress(DownloadProgress progress) {
            }

            @Override
            public void onDownloadFailed() {
                // A failure only logs and closes the progress dialog; the header stays as it was.
                Log.d("VideoURL => ", "onDownloadFailed");
                Prograssbar.hideCustomProgress();
            }

            @Override
            public void onDownloadCancelled() {
                Prograssbar.hideCustomProgress();
            }
        });
    }

    /**
     * URL of the current header video: set by showYouTubeVideo and the ExoPlayer binding, replaced
     * in openFullScreenVideo by the live lesson's video_url when one exists, and passed on to the
     * fullscreen player.
     */
    private String videoURL = "";

    private void bindURLTOExoPlayer(String url) {
        videoURL = "https://youtube/Fxu7xkboNqM";
        // The DownloadHelper callback may arrive off the main thread, and views and the player
        // must be touched on the main looper, so the whole build is posted there.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {

                Log.d("VideoURL=> ", videoURL);

                try {
                    // ExoPlayer 2 setup chain: the bandwidth meter drives adaptive video track
                    // selection, the selector and a default load control build the player, and an
                    // HTTP data source plus the default extractors form a progressive media source
                    // for the URI.
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory =
                            new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
                    DefaultTrackSelector trackSelector =
                            new DefaultTrackSelector(videoTrackSelectionFactory);
                    DefaultLoadControl loadControl = new DefaultLoadControl();
                    SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(ActivityEnrolledCourseDetails.this, trackSelector, loadControl);
                    Uri videoURI = Uri.parse(videoURL);
                    // The string is the user agent the HTTP data source sends with its requests.
                    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    ExtractorMediaSource mediaSource = new ExtractorMediaSource(videoURI, dataSourceFactory, extractorsFactory, null, null);

                    mSimpleExoPlayerView.setPlayer(player);

                    player.prepare(mediaSource);


                    // Hides the Vimeo view so only the ExoPlayer shows; the back button is raised
                    // after the player so it stays on top and clickable.
                    vimeoPlayer.setVisibility(View.GONE);
                    mSimpleExoPlayerView.setVisibility(View.VISIBLE);

                    mSimpleExoPlayerView.bringToFront();
                    findViewById(R.id.ivActivityRecommendedCourseBack).bringToFront();
                    // Prepared but paused: playback starts from the player's own controls, or
                    // after returning from fullscreen through onActivityResult.
                    player.setPlayWhenReady(false);

                    Prograssbar.hideCustomProgress();
                    // Wired after each bind because the fullscreen button lives inside the player
                    // view's controller layout.
                    addExoPlayerListeners();
                } catch (Exception e) {
                    Log.e("Build offline", "" + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * exo_fullscreen_button is looked up inside the ExoPlayer view, so that view's controller
     * layout must contain a view with this id.
     */
    private void addExoPlayerListeners() {
        mSimpleExoPlayerView.findViewById(R.id.exo_fullscreen_button).setOnClickListener(v -> {
            Log.d("video player", "fullscreen clikable");
            openFullScreenVideo();

        });
    }

    /**
     * Pauses the inline player, then opens VimeoFullScreenActivity for a result with the URL, the
     * current position as "seek" and no-ads flags; onActivityResult later seeks the inline player
     * to the position the fullscreen screen returns.
     */
    private void openFullScreenVideo() {
        // stop existing player
        mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);

        // A live lesson's non-empty video_url takes precedence over the URL bound earlier.
        if (selectedCourseDetils != null && selectedCourseDetils.getLive_lesson() != null) {
            if (!TextUtils.isEmpty(selectedCourseDetils.getLive_lesson().getVideo_url())) {
                videoURL = selectedCourseDetils.getLive_lesson().getVideo_url();
            }
        }

        // open fullscreen player

        Intent intent = VimeoFullScreenActivity.createIntent(ActivityEnrolledCourseDetails.this, "REQUEST_ORIENTATION_LANDSCAPE", vimeoPlayer);
        intent.putExtra("isAdsPlaying", false);
        intent.putExtra("type", "no_ads");

        intent.putExtra("url", videoURL);
        // getCurrentPosition is in milliseconds, so fullscreen can continue where the inline
        // player paused.
        long seek = mSimpleExoPlayerView.getPlayer().getCurrentPosition();

        intent.putExtra("seek", seek);

        // Empty course and lesson ids are passed for this header video.
        intent.putExtra("courseID", "");
        intent.putExtra("lessionID", "");


        startActivityForResult(intent, REQUEST_CODE);

    }


    /**
     * Setup order matters: views are looked up before any helper can touch them, DownloadHelper
     * and AppHelper receive this context before downloads or requests run, and the extras are read
     * before choosing between the live and the normal path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrolled_course_details);
        // Keeps the display on while this window is visible, so playback isn't cut by the screen
        // timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Tags crash reports with the student id from AppHelper.
        FirebaseCrashlytics.getInstance().setUserId(AppHelper.getInstance().getStudentId());
        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mixpanelAPI.track(ActivityEnrolledCourseDetails.class.getName());
        liveVideoView = findViewById(R.id.liveView);
        mSimpleExoPlayerView = findViewById(R.id.simpleexoplayerview);
        titleview = findViewById(R.id.tvActivtyRecommendedListCourseTitle);

        loaderLayout = findViewById(R.id.loader);

        // Database helper; askDeletePermission removes downloaded lessons through it.
        dbHelper = new DBHelper(this);
        // Both singletons keep this context for their later work, so it is set before any download
        // or request starts from this screen.
        DownloadHelper.getInstance().setmContext(this);
        AppHelper.getInstance().setmContext(this);
        TYPE = getIntent().getStringExtra("type");
        // getIntExtra defaults to 0, so a missing extra gives the string "0".
        COURSE_ID = String.valueOf(getIntent().getIntExtra("courseID", 0));
        isLivePlayerenabled = getIntent().getBooleanExtra("isLiveLesson", false);
        // In live mode both the course object and initMethods wait for loadDetails, which builds
        // the course from server data.
        if (!isLivePlayerenabled)
            elementEnrolledCourses = (ElementEnrolledCourses) getIntent().getSerializableExtra("elementEnrolledCourses");
        if (!isLivePlayerenabled)
            initMethods();

    }

    /**
     * Runs on first start and on every return. The AppHelper flag is cleared before loadDetails,
     * so later resumes don't refetch details until something sets it again. getAllQuizList(0)
     * refreshes exercises without a progress dialog each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Main", "onResume");
        // Registered here and unregistered in onPause, so the offline exit fires only while the
        // screen is in front.
        registerNetworkBroadcastForNougat();
        // Registers this activity as DownloadHelper's listener again, so download events reach
        // this screen after it returns to the front.
        checkDownloadInProgress();
        if (AppHelper.getInstance().needUpdateForEnrollcourse) {
            AppHelper.getInstance().needUpdateForEnrollcourse = false;
            loadDetails();

        }


        getAllQuizList(0);
        // After the About tab, the exercise list is also rebuilt from the "elementExerciseList"
        // JSON cached in preferences, if any.
        if (backPressForQuiz == 1) {
            getLastLessonList();
        }
        // Re-enables solution-video taps; the guard may still be set from a payment alert whose
        // Pay now button left the screen.
        isShowingPaymentAlert = false;

        // A course with a video URL shows it as a YouTube embed in the WebView on every resume.
        if (elementEnrolledCourses != null && !TextUtils.isEmpty(elementEnrolledCourses.getVideoUrl())) {
            showYouTubeVideo(elementEnrolledCourses.getVideoUrl());
        }

    }

    /**
     * Clears two cached preference entries so stale cached lists are not reused, then wires the
     * header and tabs. Any exception is printed and the remaining setup skipped.
     */
    private void initMethods() {
        try {
            userService = APIClient.getInterface();
            SharedPreferences.Editor editor = this.getSharedPreferences("Qalam", MODE_PRIVATE).edit();
            editor.putString("elementExerciseList", "");
            editor.putString("lesson_arr", "");
            editor.commit();
            editor.apply();
            getAllLessonsDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes the shimmer visible and starts its animation; hideLoader stops the animation before
     * hiding it.
     */
    private void showLoader() {
        loaderLayout.setVisibility(View.VISIBLE);
        loaderLayout.showShimmer(true);
    }

    private void hideLoader() {
        loaderLayout.showShimmer(false);
        loaderLayout.setVisibility(View.GONE);
    }

    /**
     * Receives the placeholder bitmap when the course has no thumbnail and uses it as the
     * ExoPlayer's default artwork. Kept in a field because Picasso holds Target objects only
     * weakly, so a local one could be collected before loading ends.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.d("onBitmapLoaded", "loaded");
            try {
                mSimpleExoPlayerView.bringToFront();
                mSimpleExoPlayerView.setDefaultArtwork(bitmap);
            } catch (Exception e) {
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Cancels the pending artwork load so Picasso does not deliver to this activity after it is
     * gone.
     */
    @Override
    public void onDestroy() {
        Picasso.with(this).cancelRequest(target);
        super.onDestroy();
    }

    /**
     * Wires every view of the header and tabs and fills the course title and instructor.
     * Everything runs inside one try, so an exception, such as a null course or thumbnail URL,
     * skips all steps after it.
     */
    private void getAllLessonsDetails() {
        try {

            // The back arrow stops the player and finishes directly instead of going through
            // onBackPressed.
            findViewById(R.id.ivActivityRecommendedCourseBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mSimpleExoPlayerView.getPlayer() != null)
                        mSimpleExoPlayerView.getPlayer().stop();
                    finish();
                }
            });
            // Tab indices for tabClickListeners: 1 lessons, 2 about, 3 comments. Only the About
            // tab sets backPressForQuiz to 1.
            findViewById(R.id.tvEnrolledTabLessons).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backPressForQuiz = 0;
                    tabClickListeners(1);
                }
            });
            findViewById(R.id.tvEnrolledTabAbout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backPressForQuiz = 1;
                    tabClickListeners(2);
                }
            });
            findViewById(R.id.tvEnrolledTabComments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backPressForQuiz = 0;
                    tabClickListeners(3);
                }
            });
            ImageView ivAboutCThumb = findViewById(R.id.ivActivityRecommendedCoursesImage);
            // A non-empty thumbnail URL is loaded into the thumbnail image, with noimage as both
            // placeholder and error image. Without one, noimage becomes the player's artwork.
            if (elementEnrolledCourses != null && !elementEnrolledCourses.getThumbnail_url().isEmpty()) {
                Picasso.with(this).load(elementEnrolledCourses.getThumbnail_url()).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(ivAboutCThumb);
            } else if (elementEnrolledCourses != null) {
                Picasso.with(this).load(R.drawable.noimage).into(target);

            }
            TextView tvAboutCTitle = findViewById(R.id.tvActivtyRecommendedListCourseTitle);
            TextView tvAboutInstructorName = findViewById(R.id.tvElementCWInstructorName);
            // Title is "classDesc : courseName"; for example "Grade 5" and "Algebra" give "Grade 5
            // : Algebra".
            tvAboutCTitle.setText(elementEnrolledCourses.getClassDesc() + " : " + elementEnrolledCourses.getCourseName());
            tvAboutInstructorName.setText("" + elementEnrolledCourses.getInstructorName());



            elementLessons = new ArrayList<ElementLessons>();
            rvActivityEnrolledCDList = findViewById(R.id.rvActivityEnrolledCDList);
            // A zero change duration makes notifyItemChanged redraw rows instantly; download
            // progress would otherwise cross-fade rows on every update.
            rvActivityEnrolledCDList.getItemAnimator().setChangeDuration(0);

            Log.e("ZZZZ", "=== " + elementEnrolledCourses.getLessons());

            final FrameLayout flImageLayout = findViewById(R.id.flImageLayout);
            vimeoPlayer = findViewById(R.id.vimeoPlayer);
            Log.d("coursedetails"," "+elementEnrolledCourses.toString());
            // The play overlay hides the thumbnail frame and starts the Vimeo view in its place.
            findViewById(R.id.ivActivityRecommendedCoursePlayBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flImageLayout.setVisibility(View.GONE);
                    vimeoPlayer.setVisibility(View.VISIBLE);
                    vimeoPlayer.play();
                }
            });
            vimeoPlayer.addStateListener(new VimeoPlayerStateListener() {
                @Override
                public void onPaused(float seconds) {

                }

                @Override
                public void onEnded(float duration) {

                }

                @Override
                public void onPlaying(float seconds) {

                }
            });
            // Vimeo fullscreen uses the library's own activity with the same REQUEST_CODE.
            vimeoPlayer.setFullscreenClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(VimeoPlayerActivity.createIntent(ActivityEnrolledCourseDetails.this, "REQUEST_ORIENTATION_LANDSCAPE", vimeoPlayer), REQUEST_CODE);
                }

            });

            Log.d("CourseData", " "+elementEnrolledCourses.toString());
            // The shimmer shows while a course video is expected; loadDetails' callbacks and a
            // failed solution-video request hide it.
            if (!elementEnrolledCourses.getVideoUrl().isEmpty()) {
                showLoader();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Switches the header to the WebView: hides the Vimeo and ExoPlayer views, enables JavaScript
     * and autoplay without a tap, and loads the embed HTML built by getVideocontent. The
     * fullscreen button stops the inline page and hands the same HTML on.
     */
    private void showYouTubeVideo(String videoUrl) {
        videoURL = videoUrl;
        // Build the embed code here
        String videoStr = getVideocontent(videoUrl);
        Log.d("webview videoStr", "" + videoStr);
        vimeoPlayer.setVisibility(View.GONE);
        mSimpleExoPlayerView.setVisibility(View.GONE);

        liveVideoView.setVisibility(View.VISIBLE);
        liveVideoView.setWebViewClient(new WebViewClient());
        liveVideoView.getSettings().setJavaScriptEnabled(true);
        liveVideoView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        liveVideoView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Lets the embedded player start media without waiting for a user gesture.
        liveVideoView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Handle possible errors
        liveVideoView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode,
                                        String description, String failingUrl) {
                // Any load error replaces the page with a plain "No video found" message.
                String data = "<html><body>No video found</body></html>";
                liveVideoView.loadData(data, "text/html", null);
            }
        });

        // A null base URL loads the HTML as a standalone document; the iframe's absolute src still
        // fetches the player.
        liveVideoView.loadDataWithBaseURL(null, videoStr, "text/html", "utf-8", null);

        // stopLiveVideo blanks the inline page first, so audio doesn't continue under the
        // fullscreen activity.
        findViewById(R.id.fullScreenBtn).setOnClickListener(v -> {
            Log.d("fullScreenBtn", " youtube");
            stopLiveVideo();
            openFullScreenLivevideo(videoStr);
        });
        // Raise order sets the stacking: WebView, then fullscreen button, back button, and the
        // overlay above all of them.
        liveVideoView.bringToFront();
        findViewById(R.id.fullScreenBtn).bringToFront();
        findViewById(R.id.ivActivityRecommendedCourseBack).bringToFront();
        findViewById(R.id.overlayView).bringToFront();
        // A click listener makes the overlay clickable, so taps that land on it are consumed and
        // only logged instead of reaching the views below.
        findViewById(R.id.overlayView).setOnClickListener(view -> {
            Log.d("overlayView", " clicked ");
        });
        Log.d("showYouTubeVideo", " " + videoURL);

    }

    /**
     * Builds the embed HTML: the last "/" segment of the URL is taken as the video id,
     * HTML-escaped and placed into a responsive iframe template together with its player
     * parameters.
     */
    public String getVideocontent(String videoUrl) {
        // String.split drops trailing empty strings, so a trailing slash is ignored: ".../abc/"
        // and ".../abc" both yield "abc". A URL without "/" is used whole as the id.
        String[] split = videoUrl.split("/");
        String videoID = TextUtils.htmlEncode(split[split.length - 1]);
        // padding-bottom 56.25% is 9/16 of the width, giving a 16:9 box whose height follows the
        // width, plus 35px from padding-top; the absolutely placed iframe fills that box.
        String html_youtube_frame = "<style>\n" +
                ".video-container { \n" +
                "position: relative; \n" +
                "padding-bottom: 56.25%; \n" +
                "padding-top: 35px; \n" +
                "height: 0; \n" +
                "overflow: hidden; \n" +
                "}\n" +
                ".video-container iframe { \n" +
                "position: absolute; \n" +
                "top:0; \n" +
                "left: 0; \n" +
                "width: 100%; \n" +
                "height: 100%; \n" +
                "}\n" +
                "</style>\n" +
                "<div class=\"video-container\">\n" +
                "    <iframe src=\"http://www.youtube.com/embed/{video_id}\" frameborder=\"0\">\n" +
                "    </iframe>\n" +
                "</div>";
        // For id "abc" the src becomes
        // .../embed/abc?rel=0&modestbranding=0&controls=1&fs=0&playlist=abc&loop=1. A single video
        // loops by naming itself as its playlist, and fs=0 removes the player's own fullscreen
        // button.
        String replace = html_youtube_frame.replace("{video_id}", videoID + "?rel=0&modestbranding=0&controls=1&fs=0&playlist=" + videoID + "&loop=1");
        return replace;
    }


    /**
     * Starts LiveVideoPlayerActivity with the "url" extra; callers pass either embed HTML
     * (showYouTubeVideo) or the live lesson URL (showLiveLession).
     */
    private void openFullScreenLivevideo(String videoUrl) {
        startActivity(new Intent(ActivityEnrolledCourseDetails.this, LiveVideoPlayerActivity.class).putExtra("url", videoUrl));

    }

    /**
     * Resets all three underlines and panels, then highlights and shows only the chosen one. Any
     * pos other than 1 to 3 leaves every panel hidden. Choosing comments redraws the comment list
     * each time.
     */
    private void tabClickListeners(int pos) {

        TextView tvUnderLine1 = findViewById(R.id.tvUnderLine1);
        TextView tvUnderLine2 = findViewById(R.id.tvUnderLine2);
        TextView tvUnderLine3 = findViewById(R.id.tvUnderLine3);

        LinearLayout llActivityEnrolledCDLessonLayout = findViewById(R.id.llActivityEnrolledCDLessonLayout);
        LinearLayout llActivityEnrolledCDAboutLayout = findViewById(R.id.llActivityEnrolledCDAboutLayout);
        LinearLayout llActivityEnrolledCDCommentsLayout = findViewById(R.id.llActivityEnrolledCDCommentsLayout);

        tvUnderLine1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tvUnderLine2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        tvUnderLine3.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        llActivityEnrolledCDLessonLayout.setVisibility(View.GONE);
        llActivityEnrolledCDAboutLayout.setVisibility(View.GONE);
        llActivityEnrolledCDCommentsLayout.setVisibility(View.GONE);

        if (pos == 1) {

            tvUnderLine1.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            llActivityEnrolledCDLessonLayout.setVisibility(View.VISIBLE);

        } else if (pos == 2) {

            tvUnderLine2.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            llActivityEnrolledCDAboutLayout.setVisibility(View.VISIBLE);

        } else if (pos == 3) {
            tvUnderLine3.setBackgroundColor(getResources().getColor(R.color.colorBlue));
            llActivityEnrolledCDCommentsLayout.setVisibility(View.VISIBLE);
            getAllCommentList();

        }
    }

    /**
     * Builds the related-courses list from the "recommended_list" JSON cached in preferences,
     * keeping entries whose classId equals the current course's. An empty or invalid cache throws
     * JSONException, which is caught, so nothing is shown; a missing field in a matching entry
     * aborts the rest the same way.
     */
    private void getAllRelatedCourses() {


        try {
            SharedPreferences pref = getSharedPreferences("Qalam", MODE_PRIVATE);
            JSONArray jsonResult = new JSONArray(pref.getString("recommended_list", ""));


            RecyclerView rvActivityEnrolledExerciseList = findViewById(R.id.rvActivityEnrolledExerciseList);
            final ArrayList<ElementEnrolledCourses> elementEnrolledRelatedCourses = new ArrayList<ElementEnrolledCourses>();
            if (jsonResult.length() > 0) {

                for (int i = 0; i < jsonResult.length(); i++) {
                    JSONObject jsonObject = jsonResult.getJSONObject(i);
                    if (elementEnrolledCourses.getClassId().equals(jsonObject.getString("classId"))) {
                        // Related titles are built as "classDesc: courseName", without a space
                        // before the colon.
                        elementEnrolledRelatedCourses.add(new ElementEnrolledCourses(
                                jsonObject.getInt("id"),
                                jsonObject.getString("courseName"),
                                jsonObject.getString("shortDescription"),
                                jsonObject.getString("description"),
                                jsonObject.getString("instructorId"),
                                jsonObject.getString("classId"),
                                jsonObject.getString("className"),
                                jsonObject.getString("classDesc") + ": " + jsonObject.getString("courseName"),
                                jsonObject.getString("instructorName"),
                                jsonObject.getString("videoUrl"),
                                jsonObject.getString("thumbnail_url"),
                                jsonObject.getJSONArray("lessons").toString(),
                                ""
                        ));
                    }
                }
                // Shown even when no entry matched, in which case the list is empty.
                rvActivityEnrolledExerciseList.setVisibility(View.VISIBLE);
                AdapterEnrolledRelatedCourses adapterEnrolledRelatedCourses = new AdapterEnrolledRelatedCourses(this, elementEnrolledRelatedCourses, new AdapterEnrolledRelatedCourses.DashboardListeners() {
                    @Override
                    public void rowClick(View view, int position) {
                        ElementEnrolledCourses elementEnrolledCoursesNew = elementEnrolledRelatedCourses.get(position);
                        // Opens another instance of this activity with only the course extra, so
                        // there COURSE_ID is "0" and TYPE is null.
                        startActivity(new Intent(ActivityEnrolledCourseDetails.this, ActivityEnrolledCourseDetails.class).putExtra("elementEnrolledCourses", elementEnrolledCoursesNew));
                    }
                });
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                rvActivityEnrolledExerciseList.setLayoutManager(mLayoutManager);
                rvActivityEnrolledExerciseList.setAdapter(adapterEnrolledRelatedCourses);
                rvActivityEnrolledExerciseList.setLayoutManager(mLayoutManager);

                // Set only after a non-empty cache was processed.
                calledApiOnce = 1;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Fills the comments tab from selectedCourseDetils. The list and the empty-state view are both
     * hidden first and each is shown only by its own branch. The add button is rewired each time
     * to open the dialog for tempElementComments.
     */
    private void getAllCommentList() {

        try {


            final RecyclerView rvActivityEnrolledCommentList = findViewById(R.id.rvActivityEnrolledCommentList);
            final LinearLayout llActivityEnrollDetailsNoComments = findViewById(R.id.llActivityEnrollDetailsNoComments);
            final TextView tvActivityEDTotalComments = findViewById(R.id.tvActivityEDTotalComments);
            rvActivityEnrolledCommentList.setVisibility(View.GONE);
            llActivityEnrollDetailsNoComments.setVisibility(View.GONE);

            final TextView tvActivityEDAddComments = findViewById(R.id.tvActivityEDAddComments);
            tvActivityEDAddComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialogAddComment(tempElementComments);
                }
            });

            SharedPreferences pref = getSharedPreferences("Qalam", MODE_PRIVATE);


            if (!selectedCourseDetils.getComments().isEmpty()) {
                final ArrayList<ElementComments> elementComments = new ArrayList<ElementComments>();
                // Header text is the count plus the localized word, for example "4 comments".
                tvActivityEDTotalComments.setText(selectedCourseDetils.getComments().size() + " " + getResources().getString(R.string.comments));
                if (selectedCourseDetils.getComments().size() > 0) {

                    for (int i = 0; i < selectedCourseDetils.getComments().size(); i++) {
                        ElementComments courseComment = selectedCourseDetils.getComments().get(i);

                        elementComments.add(courseComment);
                        // A missing "student_id" gives "", and Integer.parseInt("") throws
                        // NumberFormatException; the outer catch then skips building the adapter.
                        // When several comments match, the last one becomes tempElementComments.
                        if (Integer.parseInt(pref.getString("student_id", "")) == courseComment.getStudentID()) {
                            tvActivityEDAddComments.setText("" + getResources().getString(R.string.change));
                            tempElementComments = courseComment;
                        }
                    }
                    final AdapterEnrollCommentList adapterEnrollCommentList = new AdapterEnrollCommentList(this, elementComments, new AdapterEnrollCommentList.DashboardListeners() {
                        @Override
                        public void rowClick(View view, int position) {
                        }
                    });

                    rvActivityEnrolledCommentList.setVisibility(View.VISIBLE);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                    rvActivityEnrolledCommentList.setLayoutManager(mLayoutManager);
                    rvActivityEnrolledCommentList.setAdapter(adapterEnrollCommentList);
                    rvActivityEnrolledCommentList.setLayoutManager(mLayoutManager);


                } else {
                    llActivityEnrollDetailsNoComments.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void dialogAddComment(ElementComments dialogElementComments) {

        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogLayout = inflater.inflate(R.layout.dialog_comment, null);

            // Rounded dialog style, no title bar, and it closes on touches outside.
            final Dialog dialog = new Dialog(this, R.style.dialogRound);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);
            dialog.setCanceledOnTouchOutside(true);

            TextView tvDialogCommentTitle = dialogLayout.findViewById(R.id.tvDialogCommentTitle);
            TextView tvDialofCommentCommentText = dialogLayout.findViewById(R.id.tvDialofCommentCommentText);
            TextView tvDialogCommentCancel = dialogLayout.findViewById(R.id.tvDialogCommentCancel);
            TextView tvDialogCommentAddChange = dialogLayout.findViewById(R.id.tvDialogCommentAddChange);

            // The tempElementComments field decides the mode: null gives the add title and button
            // with an empty field, otherwise the change texts and the current comment prefilled.
            if (tempElementComments == null) {
                tvDialogCommentTitle.setText("" + getResources().getString(R.string.add_comments));
                tvDialogCommentAddChange.setText("" + getResources().getString(R.string.add));
            } else {
                tvDialogCommentTitle.setText("" + getResources().getString(R.string.change_comments));
                tvDialogCommentAddChange.setText("" + getResources().getString(R.string.change));
                tvDialofCommentCommentText.setText("" + tempElementComments.getComment());
            }

            tvDialogCommentCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            tvDialogCommentAddChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Only zero length counts as empty, so spaces-only text is sent. An empty
                    // submission shows the error banner in llSocialIconsLayout and closes the
                    // dialog as well.
                    if (tvDialofCommentCommentText.getText().toString().length() == 0) {
                        Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout))
                                .setTitle("Error!!")
                                .setMessage(getResources().getString(R.string.enter_comment_text_error), R.color.colorWhite)
                                .setDuration(2000)
                                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                .setCornerRadius(10, 5)
                                .sneak(R.color.error);
                        dialog.dismiss();
                    } else {

                        // The server's reply carries the full comment list, which addChangeComment
                        // redraws.
                        addChangeComment(tvDialofCommentCommentText.getText().toString());
                        dialog.dismiss();
                    }

                }
            });


            // The keyboard stays hidden when the dialog opens; the user taps the field to type.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.show();
            // The transparent window background leaves only the inflated layout's own background
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the text as this student's comment on the course, hiding the list and showing progress
     * while the call runs. The reply is expected to hold status, message and the course's full
     * comment list, which replaces the displayed one and refreshes tempElementComments.
     */
    private void addChangeComment(String comment) {


        try {


            final RecyclerView rvActivityEnrolledCommentList = findViewById(R.id.rvActivityEnrolledCommentList);
            final LinearLayout llActivityEnrollDetailsNoComments = findViewById(R.id.llActivityEnrollDetailsNoComments);
            final TextView tvActivityEDTotalComments = findViewById(R.id.tvActivityEDTotalComments);
            final TextView tvActivityEDAddComments = findViewById(R.id.tvActivityEDAddComments);
            rvActivityEnrolledCommentList.setVisibility(View.GONE);
            llActivityEnrollDetailsNoComments.setVisibility(View.GONE);

            Prograssbar.showCustomProgress(ActivityEnrolledCourseDetails.this);


            final SharedPreferences pref = getSharedPreferences("Qalam", MODE_PRIVATE);

            // Arguments: session token, "student_id" from preferences, the course id as text, and
            // the comment.
            Call<ResponseBody> saveCommentCall = userService.save_comment(AppHelper.getInstance().getToken(), pref.getString("student_id", ""), String.valueOf(elementEnrolledCourses.getId()), comment);
            saveCommentCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // The progress dialog closes before parsing, so a malformed body still
                        // clears it; the exception is only printed.
                        Prograssbar.hideCustomProgress();
                        try {
                            // ResponseBody.string() consumes the stream, so the text is kept for
                            // both logging and parsing.
                            String commentsStr = response.body().string();
                            Log.e("response...-- ", "-->" + commentsStr);
                            JSONObject jsonObject = new JSONObject(commentsStr);

                            final ArrayList<ElementComments> elementComments = new ArrayList<ElementComments>();
                            // The list is made visible before the status is checked, so on a
                            // server-side error the previous rows stay on screen.
                            rvActivityEnrolledCommentList.setVisibility(View.VISIBLE);
                            if (jsonObject.getInt("status") == 1) {

                                JSONArray jsonResult = jsonObject.getJSONArray("result");
                                if (jsonResult.length() > 0) {
                                    // The count comes from the returned array; 3 entries give "3
                                    // comments".
                                    tvActivityEDTotalComments.setText(jsonResult.length() + " " + getResources().getString(R.string.comments));
                                    for (int i = 0; i < jsonResult.length(); i++) {
                                        JSONObject jsonObject1 = jsonResult.getJSONObject(i);

                                        elementComments.add(new ElementComments(
                                                jsonObject1.getInt("discussionId"),
                                                jsonObject1.getInt("studentID"),
                                                jsonObject1.getString("comment"),
                                                jsonObject1.getString("dateCommented"),
                                                jsonObject1.getString("username"),
                                                jsonObject1.getString("profilePic")
                                        ));
                                        // Same student-id match as getAllCommentList; a copy of
                                        // the matching entry becomes tempElementComments so the
                                        // next dialog opens in change mode.
                                        if (Integer.parseInt(pref.getString("student_id", "")) == jsonObject1.getInt("studentID")) {
                                            tvActivityEDAddComments.setText("" + getResources().getString(R.string.change));
                                            tempElementComments = new ElementComments(
                                                    jsonObject1.getInt("discussionId"),
                                                    jsonObject1.getInt("studentID"),
                                                    jsonObject1.getString("comment"),
                                                    jsonObject1.getString("dateCommented"),
                                                    jsonObject1.getString("username"),
                                                    jsonObject1.getString("profilePic")
                                            );
                                        }
                                    }
                                    final AdapterEnrollCommentList adapterEnrollCommentList = new AdapterEnrollCommentList(ActivityEnrolledCourseDetails.this, elementComments, new AdapterEnrollCommentList.DashboardListeners() {
                                        @Override
                                        public void rowClick(View view, int position) {
                                        }
                                    });

                                    rvActivityEnrolledCommentList.setVisibility(View.VISIBLE);
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(ActivityEnrolledCourseDetails.this);
                                    rvActivityEnrolledCommentList.setLayoutManager(mLayoutManager);
                                    rvActivityEnrolledCommentList.setAdapter(adapterEnrollCommentList);
                                    rvActivityEnrolledCommentList.setLayoutManager(mLayoutManager);


                                    Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout))
                                            .setTitle(getResources().getString(R.string.success))
                                            .setMessage("" + jsonObject.getString("message"), R.color.colorWhite)
                                            .setDuration(2000)
                                            .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                            .setCornerRadius(10, 5)
                                            .sneak(R.color.success);


                                } else {


                                    // Status 1 with an empty array shows the empty state.
                                    llActivityEnrollDetailsNoComments.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Any other status shows the server's message as an error banner.
                                Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout))
                                        .setTitle("Error!!")
                                        .setMessage(jsonObject.getString("message"), R.color.colorWhite)
                                        .setDuration(2000)
                                        .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                        .setCornerRadius(10, 5)
                                        .sneak(R.color.error);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Non-2xx responses reuse the failure path; t is not read there.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The comment was not saved: the list comes back and the error is shown.
                    Prograssbar.hideCustomProgress();
                    rvActivityEnrolledCommentList.setVisibility(View.VISIBLE);
                    Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout))
                            .setTitle("Error!!")
                            .setMessage(getResources().getString(R.string.network_error), R.color.colorWhite)
                            .setDuration(2000)
                            .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                            .setCornerRadius(10, 5)
                            .sneak(R.color.error);
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Only a successful result for REQUEST_CODE with an attached ExoPlayer applies: the player
     * seeks to "RESULT_STATE_VIDEO_PLAY_AT" (0 when absent) and resumes. Results from the Vimeo
     * fullscreen use the same code but only touch the ExoPlayer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE && mSimpleExoPlayerView.getPlayer() != null) {
            long seek = data.getLongExtra("RESULT_STATE_VIDEO_PLAY_AT", 0);
            mSimpleExoPlayerView.getPlayer().seekTo(seek);
            mSimpleExoPlayerView.getPlayer().setPlayWhenReady(true);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    /**
     * Fetches the exercise list for COURSE_ID and flattens it for AdapterQuizList. LoaderType 1
     * wraps the call in the progress dialog; onResume passes 0, so refreshes are silent. HTTP
     * errors and failed calls leave the list as it was.
     */
    private void getAllQuizList(int LoaderType) {

        try {


            final RecyclerView rvActivityEnrolledExerciseList = findViewById(R.id.rvActivityEnrolledExerciseList);
            // Instant change animations, as for the lesson list.
            rvActivityEnrolledExerciseList.getItemAnimator().setChangeDuration(0);
            final LinearLayout llActivityEnrollDetailsNoExerciseFound = findViewById(R.id.llActivityEnrollDetailsNoExerciseFound);

            SharedPreferences pref = getSharedPreferences("Qalam", MODE_PRIVATE);
            // LoaderType 1 opens the progress dialog here and the same value closes it on a
            // successful response.
            if (LoaderType == 1) {
                Prograssbar.showCustomProgress(this);
            }
            Call<ResponseBody> quizDataCall = userService.get_quizdata(
                    AppHelper.getInstance().getToken(),
                    pref.getString("student_id", ""),
                    COURSE_ID);
            quizDataCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (LoaderType == 1) {
                            Prograssbar.hideCustomProgress();
                        }
                        try {
                            String resultStr = response.body().string();
                            Log.e("getAllQuizList .-- ", "-->" + resultStr);
                            JSONObject jsonObject = new JSONObject(resultStr);

                            // -10 marks an expired session: the login flags in preferences are
                            // reset and LoginActivity opens in a cleared task, ending this screen.
                            int status = Integer.parseInt(jsonObject.getString("status"));
                            if (status == -10) {

                                SharedPreferences pref = getSharedPreferences("Qalam", MODE_PRIVATE);
                                // commit writes synchronously, so the flags are stored before
                                // LoginActivity starts.
                                pref.edit().putInt("loginSession", 0).commit();
                                pref.edit().putBoolean("sessionexpired", true).commit();


                                startActivity(new Intent(ActivityEnrolledCourseDetails.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                                return;
                            }

                            // Flattened order per chapter: a header row (chapter id and title, its
                            // 1-based index, type 0), one row per exercise (type 1), then a
                            // "Solution for video" row when the chapter has exercises. Chapter A
                            // with 3 exercises and chapter B with none give A, A1, A2, A3,
                            // A-solution, B: six rows.
                            if (jsonObject.getInt("status") == 1) {

                                final ArrayList<ElementQuizList> elementQuizLists = new ArrayList<ElementQuizList>();
                                JSONArray jsonResult = jsonObject.getJSONArray("result");
                                if (jsonResult.length() > 0) {


                                    for (int i = 0; i < jsonResult.length(); i++) {

                                        JSONObject jsonObject1 = jsonResult.getJSONObject(i);
                                        ElementQuizList elementQuizList = new ElementQuizList(
                                                jsonObject1.getInt("chapter_id"),
                                                jsonObject1.getString("chapter_title"),
                                                (i + 1), "", false, (float) 0,
                                                "",
                                                0
                                        );
                                        elementQuizList.setOrder(1);
                                        elementQuizLists.add(elementQuizList);

                                        // Each exercise row carries the chapter title as key, its
                                        // id and title, the optional status (default false) and
                                        // result_score (default 0), and its question_list as a
                                        // JSON string for the question screen.
                                        if (jsonObject1.getJSONArray("exercise_list").length() > 0) {
                                            String exercise_id_key = "";
                                            for (int j = 0; j < jsonObject1.getJSONArray("exercise_list").length(); j++) {
                                                JSONObject exercise_list_object = jsonObject1.getJSONArray("exercise_list").getJSONObject(j);
                                                String exercise_key = jsonObject1.getString("chapter_title");
                                                int exerciseId = exercise_list_object.getInt("exercise_id");
                                                String exerciseTitle = exercise_list_object.getString("exercise_title");
                                                boolean status1 = false;
                                                if (exercise_list_object.has("status")) {
                                                    status1 = exercise_list_object.getBoolean("status");
                                                }
                                                float resultScore = 0.0f;
                                                if (exercise_list_object.has("result_score")) {
                                                    resultScore = (float) exercise_list_object.getDouble("result_score");
                                                }
                                                String questionList = exercise_list_object.getJSONArray("question_list").toString();
                                                ElementQuizList elementQuizList1 = new ElementQuizList(
                                                        0,
                                                        exercise_key,
                                                        exerciseId,
                                                        exerciseTitle,
                                                        status1,
                                                        resultScore,
                                                        questionList,
                                                        1
                                                );
                                                elementQuizList1.setOrder(1);
                                                // Each exercise must carry "chapter_id"; a missing
                                                // one throws and the catch drops the whole list.
                                                String chapterId = jsonObject1.getJSONArray("exercise_list").getJSONObject(j).getString("chapter_id");
                                                if (!exercise_id_key.equals(chapterId)) {
                                                    exercise_id_key = chapterId;

                                                }
                                                elementQuizLists.add(elementQuizList1);

                                            }

                                            // The solution row takes its chapter id from the first
                                            // exercise, parsed as an int, and puts the chapter
                                            // title where exercise rows hold their title;
                                            // showQuizVideoList later reads that as the next
                                            // screen's title.
                                            String chapterId = jsonObject1.getJSONArray("exercise_list").getJSONObject(0).getString("chapter_id");
                                            String chapterTitile = jsonObject1.getString("chapter_title");
                                            ElementQuizList solutionVideo = new ElementQuizList(Integer.parseInt(chapterId), "Solution for video",
                                                    0,
                                                    chapterTitile,
                                                    false,
                                                    0.0f,
                                                    "",
                                                    1);
                                            // This flag routes the row's clicks to
                                            // showSolutionvideo.
                                            solutionVideo.setSolutionVideo(true);

                                            elementQuizLists.add(solutionVideo);
                                        }


                                    }

                                    rvActivityEnrolledExerciseList.setVisibility(View.VISIBLE);
                                    // rowClick's position indexes elementQuizLists directly, so
                                    // the adapter must show rows in list order. Solution rows
                                    // start the video flow; every other row opens
                                    // ActivityQuizQuestionList with the row, type 0 and the course
                                    // id.
                                    AdapterQuizList adapterQuizList = new AdapterQuizList(ActivityEnrolledCourseDetails.this, elementQuizLists, new AdapterQuizList.DashboardListeners() {
                                        @Override
                                        public void rowClick(View view, int position) {
                                            ElementQuizList elementQuizList = elementQuizLists.get(position);
                                            if (elementQuizList.getSolutionVideo()) {
                                                Log.e("QuizShowing", "quiz video");
                                                showSolutionvideo(view, elementQuizList);
                                            } else {

                                                startActivity(new Intent(ActivityEnrolledCourseDetails.this, ActivityQuizQuestionList.class).putExtra("elementQuestionList", elementQuizList).putExtra("type", 0).putExtra("course_id", elementEnrolledCourses.getId()));
                                            }
                                        }
                                    });
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(ActivityEnrolledCourseDetails.this);

                                    rvActivityEnrolledExerciseList.setLayoutManager(mLayoutManager);
                                    rvActivityEnrolledExerciseList.setAdapter(adapterQuizList);
                                    rvActivityEnrolledExerciseList.setLayoutManager(mLayoutManager);

                                } else {
                                    // No chapters, or a status other than 1, shows the no-exercise
                                    // view.
                                    llActivityEnrollDetailsNoExerciseFound.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llActivityEnrollDetailsNoExerciseFound.setVisibility(View.VISIBLE);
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
     * Guards the solution-video flow: set when a request starts, so repeated taps are ignored
     * until it ends. Cleared on an HTTP error, on success, on call failure, by the payment alert's
     * close button and on every onResume; a parsing exception or Pay now leaves it set until the
     * next resume.
     */
    Boolean isShowingPaymentAlert = false;

    /**
     * Requests the solution videos of the row's chapter. Status "1" turns each result entry into a
     * QuizVideoItem with Gson and opens the list; any other status is answered with the payment
     * alert, and the guard stays set.
     */
    private void showSolutionvideo(View view, ElementQuizList elementQuizList) {
        if (isShowingPaymentAlert) {
            return;
        }

        isShowingPaymentAlert = true;
        // A blocking progress indicator; ClosePrograss ends it in both callbacks.
        Prograssbar.ShowPrograss(this);
        String id = String.valueOf(elementQuizList.getChapter_id());
        AppHelper.getInstance().getQuizVideo(COURSE_ID, id, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.ClosePrograss();
                try {
                    if (response.body() == null) {
                        // An HTTP error status: as on a failed call, nothing is shown.
                        isShowingPaymentAlert = false;
                        return;
                    }

                    JSONObject result = new JSONObject(response.body().string());
                    if (result.getString("status").equals("1")) {
                        JSONArray resultArray = result.getJSONArray("result");
                        Gson gson = new Gson();
                        List<QuizVideoItem> videoItems = new ArrayList<>();
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject json = resultArray.getJSONObject(i);
                            // Gson maps each JSON object's fields onto QuizVideoItem by name.
                            QuizVideoItem videoItem = gson.fromJson(json.toString(), QuizVideoItem.class);
                            videoItems.add(videoItem);
                        }
                        // Cleared before opening so the list can be opened again after returning.
                        isShowingPaymentAlert = false;
                        showQuizVideoList(elementQuizList, videoItems);
                    } else {
                        showPaymentAlert();
                    }
                    Log.d("showSolutionvideo", "onResponse " + result);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("showSolutionvideo", "onFailure " + t);

                // hideLoader also clears the header shimmer if it was still showing.
                hideLoader();
                Prograssbar.ClosePrograss();
                isShowingPaymentAlert = false;

            }
        });

    }

    /**
     * Shows the payment notice with Pay now and Close. Pay now opens ActivityPayNow for type
     * "quiz" and the course's class id; only Close re-enables taps here.
     */
    private void showPaymentAlert() {
        isShowingPaymentAlert = true;
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ActivityEnrolledCourseDetails.this, ActivityPayNow.class);
                intent.putExtra("type", "quiz");
                intent.putExtra("classID", elementEnrolledCourses.getClassId());
                // With CLEAR_TOP, an ActivityPayNow already in the task is reused and the
                // activities above it are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        DialogInterface.OnClickListener negativeBtn = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("OnClickListener", "negativeBtn");
                isShowingPaymentAlert = false;

            }
        };
        AlertHelper.getInstance().showModelAlert(this,
                getString(R.string.payment_notice), getResources().getString(R.string.quiz_payment_toast), getString(R.string.pay_now),
                getString(R.string.close),
                listener,
                negativeBtn);


    }


    /**
     * The videos reach QuizVideoList through AppHelper, not as an extra; only the title travels in
     * the intent, so the list must be stored before startActivity.
     */
    private void showQuizVideoList(ElementQuizList elementQuizList, List<QuizVideoItem> videoItems) {
        AppHelper.getInstance().setSelectedQuizVideoList(videoItems);
        Intent intent = new Intent(this, QuizVideoList.class);
        intent.putExtra("title", elementQuizList.getExercise_title());
        startActivity(intent);
    }

    /**
     * Called from onResume so DownloadHelper's events come to this screen again after another
     * screen ran in front.
     */
    private void checkDownloadInProgress() {
        DownloadHelper.getInstance().setDownloadListener(this);
    }


    /**
     * Rebuilds the exercise list from the "elementExerciseList" JSON cached in preferences, the
     * same reply shape as getAllQuizList. Unlike there, rows get no order value and there are no
     * solution rows. An empty cache, as initMethods leaves it, returns without touching the views.
     */
    private void getLastLessonList() {
        final RecyclerView rvActivityEnrolledExerciseList = findViewById(R.id.rvActivityEnrolledExerciseList);
        rvActivityEnrolledExerciseList.getItemAnimator().setChangeDuration(0);
        final LinearLayout llActivityEnrollDetailsNoExerciseFound = findViewById(R.id.llActivityEnrollDetailsNoExerciseFound);

        SharedPreferences pref = getSharedPreferences("Qalam", MODE_PRIVATE);


        String resultStr = pref.getString("elementExerciseList", "");
        if (!resultStr.isEmpty()) {
            try {

                Log.e("getLastLessonList -- ", "-->" + resultStr);
                JSONObject jsonObject = new JSONObject(resultStr);

                if (jsonObject.getInt("status") == 1) {

                    final ArrayList<ElementQuizList> elementQuizLists = new ArrayList<ElementQuizList>();
                    JSONArray jsonResult = jsonObject.getJSONArray("result");
                    if (jsonResult.length() > 0) {
                        for (int i = 0; i < jsonResult.length(); i++) {

                            JSONObject jsonObject1 = jsonResult.getJSONObject(i);
                            ElementQuizList elementQuizList = new ElementQuizList(
                                    jsonObject1.getInt("chapter_id"),
                                    jsonObject1.getString("chapter_title"),
                                    (i + 1), "", false, (float) 0,
                                    "",
                                    0
                            );
                            elementQuizLists.add(elementQuizList);

                            if (jsonObject1.getJSONArray("exercise_list").length() > 0) {
                                for (int j = 0; j < jsonObject1.getJSONArray("exercise_list").length(); j++) {
                                    JSONObject exercise_list_object = jsonObject1.getJSONArray("exercise_list").getJSONObject(j);

                                    String exercise_key = jsonObject1.getString("chapter_title");

                                    // result_score is optional and defaults to 0; status and
                                    // question_list are required, and a missing one throws and
                                    // drops the whole list.
                                    ElementQuizList elementQuizList1 = new ElementQuizList(
                                            0,
                                            exercise_key,
                                            exercise_list_object.getInt("exercise_id"),
                                            exercise_list_object.getString("exercise_title"),
                                            exercise_list_object.getBoolean("status"),
                                            exercise_list_object.has("result_score") ? (float) exercise_list_object.getDouble("result_score") : 0,
                                            exercise_list_object.getJSONArray("question_list").toString(),
                                            1
                                    );

                                    elementQuizLists.add(elementQuizList1);

                                }
                            }


                        }

                        rvActivityEnrolledExerciseList.setVisibility(View.VISIBLE);
                        AdapterQuizList adapterQuizList = new AdapterQuizList(ActivityEnrolledCourseDetails.this, elementQuizLists, new AdapterQuizList.DashboardListeners() {
                            @Override
                            public void rowClick(View view, int position) {
                                ElementQuizList elementQuizList = elementQuizLists.get(position);
                                if (elementQuizList.getSolutionVideo()) {
                                    showSolutionvideo(view, elementQuizList);
                                } else {

                                    startActivity(new Intent(ActivityEnrolledCourseDetails.this, ActivityQuizQuestionList.class).putExtra("elementQuestionList", elementQuizList).putExtra("type", 0).putExtra("course_id", elementEnrolledCourses.getId()));
                                }

                            }
                        });
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ActivityEnrolledCourseDetails.this);
                        rvActivityEnrolledExerciseList.setLayoutManager(mLayoutManager);
                        rvActivityEnrolledExerciseList.setAdapter(adapterQuizList);
                        rvActivityEnrolledExerciseList.setLayoutManager(mLayoutManager);

                    } else {
                        llActivityEnrollDetailsNoExerciseFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    llActivityEnrollDetailsNoExerciseFound.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Handles a row's download button in three states: a saved lesson asks to delete it; a running
     * download is cancelled at once with a toast when DownloadHelper has its progress; otherwise,
     * when AppHelper allows downloading this lesson, a free-space check leads to the confirmation
     * dialog or the no-space alert. A disallowed lesson gets no response.
     */
    public void performActionBtnOnClick(ElementLessons currentLessionItem) {


        Log.d("Download", "performActionBtnOnClick");
        if (currentLessionItem.getSavedInLocally()) {
            askDeletePermission(currentLessionItem);
        } else {
            Boolean isDownloading = DownloadHelper.getInstance().isDownloading(currentLessionItem);
            Log.d("isDownloading", String.valueOf(isDownloading));
            if (isDownloading) {
                DownloadProgress progress = DownloadHelper.getInstance().getProgress(currentLessionItem);
                if (progress != null) {
                    String downloadID = DownloadHelper.getInstance().getDownloadId(currentLessionItem);
                    // Cancelling needs both the stored download id and the progress' request id.
                    DownloadHelper.getInstance().cancelVideoDownload(downloadID, progress.getRequestId());
                    Toast.makeText(this, getResources().getString(R.string.cancel_download), Toast.LENGTH_SHORT).show();
                }
            } else {

                if (AppHelper.getInstance().isDownloadAllow(currentLessionItem)) {
                    if (AppHelper.getInstance().hasFreeSpace()) {
                        askdownloadPermission(currentLessionItem);
                    } else {
                        AppHelper.getInstance().showNoSpaceAlert(ActivityEnrolledCourseDetails.this);
                    }

                }
            }

        }
    }

    /**
     * Without storage permission this only starts the permission request and returns; the download
     * starts from a later tap once checkPermission returns true. The dialog text and the yes
     * action depend on whether the lesson is downloading when the dialog is built.
     */
    private void askdownloadPermission(final ElementLessons selectedItem) {
        result = checkPermission();
        if (!result) {
            return;
        }
        final Boolean isDownloading = DownloadHelper.getInstance().isDownloading(selectedItem);


        String message = isDownloading ? getResources().getString(R.string.cancel_download) : getResources().getString(R.string.download_permission);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Yes on a running download cancels it, again only when its progress is known.
                if (isDownloading) {
                    DownloadProgress progress = DownloadHelper.getInstance().getProgress(selectedItem);

                    if (progress != null) {
                        String downloadID = DownloadHelper.getInstance().getDownloadId(selectedItem);
                        DownloadHelper.getInstance().cancelVideoDownload(downloadID, progress.getRequestId());
                    }

                } else {
                    // The lesson is queued locally as "wait" before the server confirms.
                    // saveDownloadStatus undoes it through findAndUpdate if the server answers
                    // status "0" or the call fails.
                    JSONObject item = new JSONObject();
                    try {
                        item.put("id", "0");
                        item.put("lessonId", selectedItem.getLessonNo());
                        item.put("lesson_title", selectedItem.getTitle());
                        item.put("status", "wait");
                        AppHelper.getInstance().downloadQueueList.put(item);
                        // All sections redraw right after the local entry is added, before the
                        // server answers.
                        sectionAdapter.notifyDataSetChanged();
                        saveDownloadStatus(selectedItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle("");
        alert.show();
    }

    /**
     * Tells the server to queue the lesson. A body-less reply (an HTTP error) is turned into a
     * failure. Status "0" means refused: the local entry is taken back, the lists redraw and the
     * server's message is shown. Any other reply asks AppHelper for the download id and reloads
     * the queue list. A body that fails to parse leaves the "wait" entry in place.
     */
    private void saveDownloadStatus(ElementLessons selectedItem) {
        AppHelper.getInstance().saveDownloadQueue(selectedItem, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    JSONObject result = new JSONObject(response.body().string());
                    Log.d("saveDownloadStatus", String.valueOf(result));
                    // has("status") comes first, so a reply without status counts as accepted.
                    if (result.has("status") && result.getString("status").equals("0")) {
                        if (selectedItem != null) {
                            AppHelper.getInstance().findAndUpdate(selectedItem);
                        }
                        sectionAdapter.notifyDataSetChanged();
                        String message = result.getString("message");
                        AlertHelper.getInstance().showSingleModelAlert(ActivityEnrolledCourseDetails.this, "", message);
                        return;
                    }
                    AppHelper.getInstance().getDownloadID(selectedItem);
                    AppHelper.getInstance().getDownloadQueueList();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("saveDownloadStatus ", "onFailure " + t.getLocalizedMessage());
                // The server has not queued the lesson, so its local entry is taken back.
                AppHelper.getInstance().findAndUpdate(selectedItem);
                sectionAdapter.notifyDataSetChanged();
                // Also shows the download-failed banner.
                onDownloadFailed();
            }
        });
    }

    /**
     * Linear search of elementLessons by course id and lesson number; returns the index of the
     * first match or -1. Lessons (c1,1) and (c1,2) searched for (c1,2) give 1.
     */
    public int getObjectPos(ElementLessons lesson) {
        int pos = 0;
        for (ElementLessons item : elementLessons) {

            if (item.getCourse_id().equals(lesson.getCourse_id()) && item.getLessonNo().equals(lesson.getLessonNo())) {
                return pos;
            }
            pos++;
        }
        return -1;

    }

    /**
     * Marks a lesson as saved (isDeleted false) or removed in its section and redraws that row,
     * with a matching toast. runOnUiThread runs at once on the main thread and posts otherwise, so
     * callers on any thread can use it. A missing section, or a lesson not in the section's
     * current items as in a collapsed group, changes nothing.
     */
    private void reloadCells(ElementLessons selectedItem, final Boolean isDeleted) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                CourseGroupAdapter section = (CourseGroupAdapter) sectionAdapter.getSection(selectedItem.getGroupSectionID());
                if (section != null) {
                    int pos = section.getLessionPos(selectedItem);
                    Log.d("reloadCells ", "Sectionkey " + selectedItem.getGroupSectionID());
                    Log.d("reloadCells ", "pos " + pos);
                    if (pos < 0) {
                        return;
                    }
                    ElementLessons current = section.getLessionItems().get(pos);
                    // The item from the section is updated in place and set back at the same
                    // index.
                    current.setSavedInLocally(!isDeleted);

                    section.getLessionItems().set(pos, current);
                    sectionAdapter.getAdapterForSection(selectedItem.getGroupSectionID()).notifyItemChanged(pos);
                    // Only a finished download closes the progress dialog; the delete path never
                    // opens one.
                    if (!isDeleted) {
                        Prograssbar.hideCustomProgress();
                    }
                    Toast.makeText(ActivityEnrolledCourseDetails.this, isDeleted ? getResources().getString(R.string.download_removed_msg) : getResources().getString(R.string.download_success_msg), Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /**
     * Confirms, then deletes the lesson's stored data through DBHelper and redraws the row as not
     * saved. No leaves it as is.
     */
    private void askDeletePermission(final ElementLessons selectedItem) {
        String message = getResources().getString(R.string.video_delete_permission);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The database entry is removed before the row is redrawn as not saved.
                dbHelper.deleteLesson(ActivityEnrolledCourseDetails.this, selectedItem);
                reloadCells(selectedItem, true);
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle("");
        alert.show();
    }

    /**
     * Request code for the storage permission prompt.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 123;
    /**
     * Last answer of checkPermission, stored by askdownloadPermission.
     */
    boolean result;

    /**
     * True when storage writes are already allowed. Before API 23 permissions are granted at
     * install, so it returns true. Otherwise, if not granted, it shows the explanation dialog when
     * Android suggests a rationale, or requests directly, and returns false, since the user's
     * answer arrives later through onRequestPermissionsResult.
     */
    public boolean checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.permission_necessary));
                    builder.setMessage(getResources().getString(R.string.write_storage_permission));
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat
                                            .requestPermissions(
                                                    ActivityEnrolledCourseDetails.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {

                    ActivityCompat
                            .requestPermissions(
                                    this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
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
     * Same request flow as checkPermission, without checking the current grant first and without a
     * cancel button in the rationale dialog.
     */
    public void checkAgain() {


        Log.d("permission", "checkAgain");
        if (ActivityCompat
                .shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d("permission", "raionalPermissions");

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setCancelable(true);
            builder.setTitle(getResources().getString(R.string.permission_necessary));
            builder.setMessage(getResources().getString(R.string.write_storage_permission));
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat
                                    .requestPermissions(
                                            ActivityEnrolledCourseDetails.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Log.d("permission", "requestPermissions");
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
        }
    }

    private void checkFileWritePermission(ElementLessons selectedItem) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_STORAGE) {

            if (grantResults.length <= 0) {

            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {


            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }


    /**
     * Redraws the row of the lesson that started downloading, on the UI thread. It returns when
     * the sections are not built yet or progress is null; the section comes from
     * progress.getSectionKey() and the row from the section's getPosition.
     */
    @Override
    public void onDownloadStart(DownloadProgress progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (sectionAdapter == null) {
                    return;
                }
                if (progress == null) {
                    return;
                }
                CourseGroupAdapter section = (CourseGroupAdapter) sectionAdapter.getSection(progress.getSectionKey());
                if (section != null) {
                    int pos = section.getPosition(progress);
                    sectionAdapter.getAdapterForSection(progress.getSectionKey()).notifyItemChanged(pos);
                }

            }
        });
    }

    /**
     * Reloads the finished lesson's row only when its section currently holds a lesson with the
     * same course id and lesson number, which means the group is expanded; the first match calls
     * reloadCells and ends the scan.
     */
    @Override
    public void onDownloadSucess(ElementLessons elementLesson) {
        Log.d("onDownloadSucess", "true" + elementLesson.getGroupSectionID());
        if (sectionAdapter == null) {
            return;
        }
        CourseGroupAdapter section = (CourseGroupAdapter) sectionAdapter.getSection(elementLesson.getGroupSectionID());
        if (section != null) {
            for (ElementLessons item : section.getLessionItems()) {

                if (item.getCourse_id().equals(elementLesson.getCourse_id()) && item.getLessonNo().equals(elementLesson.getLessonNo())) {
                    reloadCells(elementLesson, false);
                    return;
                }

            }

        }
    }

    /**
     * Here the string is a type: "pdf" closes AlertHelper's loader unless the activity is
     * finishing and shows a toast; every type then redraws all sections. The listener built in
     * downloadVimeoVideo treats the same callback's string as a playable URL.
     */
    @Override
    public void onDownlaodSucess(String videoType) {

        if (videoType.equals("pdf")) {
            if (!ActivityEnrolledCourseDetails.this.isFinishing())
                AlertHelper.getInstance().dismissLoader();
            Toast.makeText(ActivityEnrolledCourseDetails.this, "file has been successfully downloaded ", Toast.LENGTH_SHORT).show();
        }
        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The banner goes through runOnUiThread, so this can be called from any thread;
     * saveDownloadStatus' failure path calls it too.
     */
    @Override
    public void onDownloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout))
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
     * Redraws all sections so rows of cancelled downloads refresh.
     */
    @Override
    public void onDownloadCancelled() {
        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Index, in the iteration order of AppHelper's group map, of the group whose first lesson has
     * the same id as the lesson in progress. With no match it returns the number of groups rather
     * than -1: three groups and no match give 3.
     */
    public int findPosition(DownloadProgress progress) {
        int pos = 0;
        for (Map.Entry<String, List<ElementLessons>> entry : AppHelper.getInstance().getEnrollCoursegroupSet().entrySet()) {
            if (entry.getValue().get(0).getId() == progress.getLessons().getId()) {
                return pos;
            }
            pos++;
        }
        return pos;

    }

    /**
     * Redraws every item of the lesson's section on the UI thread for each progress event, not
     * only one row; nothing happens before the sections exist or for an unknown key.
     */
    @Override
    public void onProgress(DownloadProgress progress) {
        Log.d("download", "onprogress" + progress.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sectionAdapter == null) {
                    return;
                }
                Section section = sectionAdapter.getSection(progress.getSectionKey());
                if (section != null) {

                    sectionAdapter.getAdapterForSection(section).notifyAllItemsChanged();
                }

            }
        });
    }

    /**
     * Loads course details for TYPE and COURSE_ID. Only onResume calls it, when
     * AppHelper.needUpdateForEnrollcourse is set; the lesson sections and the live lesson depend
     * on this reply. The shimmer closes in both callbacks, and a body-less reply or a failed call
     * leaves the screen without sections.
     */
    private void loadDetails() {
        showLoader();
        Log.d("TAG", "parsecourse TYPE " + TYPE);
        AppHelper.getInstance().getCourseDetails(TYPE, COURSE_ID, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideLoader();
                try {
                    if (response.body() == null) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.e("COURSE", String.valueOf(jsonObject));
                    // Same expired-session handling as getAllQuizList.
                    int status = Integer.parseInt(jsonObject.getString("status"));
                    if (status == -10) {
                        SharedPreferences pref = getSharedPreferences("Qalam", MODE_PRIVATE);
                        pref.edit().putInt("loginSession", 0).commit();
                        pref.edit().putBoolean("sessionexpired", true).commit();
                        startActivity(new Intent(ActivityEnrolledCourseDetails.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                        return;
                    }

                    // AppHelper turns the JSON into the CourseDetails used by the comments tab and
                    // the live lesson.
                    selectedCourseDetils = AppHelper.getInstance().parseCourseDetails(jsonObject, response);

                    if (isLivePlayerenabled) {
                        Log.d("TAG", "check comments " + String.valueOf(selectedCourseDetils));
                        Log.d("TAG", "check live lession " + selectedCourseDetils.getLive_lesson().toString());
                        // In live mode the course object is built here from the details: id parsed
                        // to int, name, class, instructor, the live lesson's description and the
                        // thumbnail.
                        elementEnrolledCourses = new ElementEnrolledCourses();
                        elementEnrolledCourses.setId(Integer.parseInt(selectedCourseDetils.getId()));
                        elementEnrolledCourses.setCourseName(selectedCourseDetils.getCourseName());
                        elementEnrolledCourses.setClassDesc(selectedCourseDetils.getClassDesc());
                        elementEnrolledCourses.setClassId(selectedCourseDetils.getClassId());
                        elementEnrolledCourses.setInstructorName(selectedCourseDetils.getInstructorName());
                        elementEnrolledCourses.setDescription(selectedCourseDetils.getLive_lesson().getDescription());
                        elementEnrolledCourses.setThumbnail_url(selectedCourseDetils.getThumbnail_url());

                        // Runs after the description was copied from the parsed live lesson; from
                        // here getLive_lesson returns the lesson stored in AppHelper, which
                        // reloadUI checks next.
                        selectedCourseDetils.setLive_lesson(AppHelper.getInstance().liveLesson);
                        Log.e("classID", elementEnrolledCourses.getClassId());
                        // Only now, with the course in place, are the header and tabs wired in
                        // live mode.
                        initMethods();

                    }


                    reloadUI();


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoader();

            }
        });
    }

    /**
     * Builds one section per entry of AppHelper's group map, reusing the adapter after removing
     * its sections. Each section is titled with its first lesson's groupSectionID; only the group
     * equal to lastExpandedItem gets its lessons, so all others start collapsed with no rows.
     * Groups "Ch1" and "Ch2" with lastExpandedItem "Ch2" give section 0 empty and section 1
     * filled.
     */
    private void initAdapter() {
        if (sectionAdapter == null) {

            sectionAdapter = new SectionedRecyclerViewAdapter();
        } else {
            sectionAdapter.removeAllSections();
        }
        List<CourseGroupDataSource> dataSourceList = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, List<ElementLessons>> entry : AppHelper.getInstance().getEnrollCoursegroupSet().entrySet()) {
            // get(0) needs every group to hold at least one lesson.
            ElementLessons item = entry.getValue().get(0);

            CourseGroupDataSource dataSource = new CourseGroupDataSource();
            dataSource.setChapterTitle(item.getGroupSectionID());
            if(!TextUtils.isEmpty(AppHelper.getInstance().lastExpandedItem) && AppHelper.getInstance().lastExpandedItem.equals(item.getGroupSectionID())){
                Log.d("adapter", "datasource " + entry.getValue());
                dataSource.setLessonsList(entry.getValue());
            }
            dataSource.setPosition(i);


            CourseGroupAdapter courseGroupAdapter = new CourseGroupAdapter(this, dataSource, this);
            // Sections are tagged with the chapter title, the key that getSection lookups in the
            // download callbacks and onSectionItemclicked use.
            sectionAdapter.addSection(i, dataSource.getChapterTitle(), courseGroupAdapter);

            i++;

        }


        groupDataSourcesList = dataSourceList;

        // runOnUiThread runs at once when already on the main thread and posts otherwise; the
        // adapter is attached to the list only here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ActivityEnrolledCourseDetails.this);
                rvActivityEnrolledCDList.setLayoutManager(linearLayoutManager);
                rvActivityEnrolledCDList.setAdapter(sectionAdapter);
                sectionAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Shows the live lesson label when the details carry a live lesson with a non-empty live URL,
     * storing that lesson in AppHelper for updateLivePlayer and a later live-mode load, and hides
     * the label otherwise; then rebuilds the sections.
     */
    private void reloadUI() {
        ElementLessons liveLesson = selectedCourseDetils.getLive_lesson();
        if (liveLesson != null &&
                !TextUtils.isEmpty(liveLesson.getLiveUrl())) {
            AppHelper.getInstance().liveLesson = liveLesson;
            findViewById(R.id.liveLession).setVisibility(View.VISIBLE);
            showLiveLession();
        } else {
            findViewById(R.id.liveLession).setVisibility(View.GONE);
        }

        // Sections are rebuilt on every details load, keeping only lastExpandedItem open.
        initAdapter();

    }

    /**
     * Sets the label to the live lesson title with a tap opening the lesson screen, and readies
     * the WebView for JavaScript, autoplay and VideoClient. In live mode the label is hidden and a
     * fullscreen button opens LiveVideoPlayerActivity with the live URL after blanking the inline
     * page.
     */
    private void showLiveLession() {
        Log.d("live lession", " -> " + selectedCourseDetils.getLive_lesson().toString());
        TextView liveLession = findViewById(R.id.liveLession);

        liveLession.setText(selectedCourseDetils.getLive_lesson().getTitle());
        liveLession.setOnClickListener(v -> {

            updateLivePlayer();

        });
        // The same WebView settings as showYouTubeVideo, plus VideoClient as the chrome client.
        liveVideoView.setWebViewClient(new WebViewClient());
        liveVideoView.getSettings().setJavaScriptEnabled(true);
        liveVideoView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        liveVideoView.getSettings().setPluginState(WebSettings.PluginState.ON);
        liveVideoView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        liveVideoView.setWebChromeClient(new VideoClient());

        if (isLivePlayerenabled) {

            liveLession.setVisibility(View.GONE);
            findViewById(R.id.liveViewFullScreenBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.liveViewFullScreenBtn).bringToFront();
            findViewById(R.id.liveViewFullScreenBtn).setOnClickListener(v -> {
                stopLiveVideo();
                openFullScreenLivevideo(selectedCourseDetils.getLive_lesson().getLiveUrl());
            });

            updateLivePlayer();


        }

    }



    /**
     * Chrome client for the live WebView; it forwards progress to the base class and takes no
     * action when a custom view is hidden.
     */
    class VideoClient extends WebChromeClient implements WebChromeClient.CustomViewCallback {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public void onCustomViewHidden() {

        }
    }

    /**
     * Outside live mode, and only when the course can be watched (otherwise
     * showPaymentChoiceIfUnpaid shows its choice), pauses the inline player and opens
     * ActivityEnrolledLessonsDetails as a live lesson; the live lesson and the course go through
     * AppHelper.
     */
    private void updateLivePlayer() {
        if (!isLivePlayerenabled && !showPaymentChoiceIfUnpaid()) {
            // Pausing keeps the inline position for when the user comes back.
            if (mSimpleExoPlayerView.getPlayer() != null) {
                mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
            }

            AppHelper.getInstance().elementLessons = AppHelper.getInstance().liveLesson;
            AppHelper.getInstance().elementEnrolledCourses = elementEnrolledCourses;
            startActivity(new Intent(ActivityEnrolledCourseDetails.this, ActivityEnrolledLessonsDetails.class)
                    .putExtra("isLiveLesson", true)
            );

        }
    }

    /**
     * A lesson of a course the student can't watch (no plan, not bought) shows the Pay now / Buy a
     * course choice instead of opening; true when it did.
     */
    private boolean showPaymentChoiceIfUnpaid() {
        // A watchable course returns false at once, without any dialog.
        if (AppHelper.getInstance().canWatchDownloadVideo(String.valueOf(elementEnrolledCourses.getId()))) {
            return false;
        }
        final PaymentAlertModel alertModel = new PaymentAlertModel(this);
        // Three listeners in order: the first only dismisses, the second opens ActivityPayNow, the
        // third opens BuyCourseItemList with this course's id; each dismisses the dialog first.
        alertModel.setButtonListener(v -> alertModel.dismiss(), v -> {
            alertModel.dismiss();
            startActivity(new Intent(this, ActivityPayNow.class));
        }, v -> {
            alertModel.dismiss();
            startActivity(new Intent(this, BuyCourseItemList.class).putExtra("courseID", elementEnrolledCourses.getId()));
        });
        alertModel.show();
        return true;
    }

    /**
     * A LinearLayout tagged 101 is the row's download/delete button. Any other click opens the
     * lesson, when the course can be watched.
     */
    @Override
    public void onItemclicked(View view, int childPositon, ElementLessons selectedItem) {
        // Clicks on the action button skip the payment check and go straight to
        // performActionBtnOnClick.
        if (view instanceof LinearLayout && (Integer) view.getTag() == 101) {
            this.childPositon = childPositon;
            flatPosition = flatPosition;
            performActionBtnOnClick(selectedItem);
            return;
        }

        Log.d("onItemclicked ", selectedItem.toString());
        if (showPaymentChoiceIfUnpaid()) {
            return;
        }

        SharedPreferences pref = getSharedPreferences("Qalam", MODE_PRIVATE);
        // Clears the cached "lesson_arr" list before the lesson screen opens.
        pref.edit().putString("lesson_arr", "").commit();

        // The lesson screen receives the lesson, the course and the live lesson through AppHelper;
        // the intent carries only the row position, the live flag false and the lesson's hashed
        // id.
        AppHelper.getInstance().isFromOfflineList = false;
        if (selectedCourseDetils != null) {
            AppHelper.getInstance().liveLesson = selectedCourseDetils.getLive_lesson();
        }
        AppHelper.getInstance().elementLessons = selectedItem;
        AppHelper.getInstance().elementEnrolledCourses = elementEnrolledCourses;
        startActivity(new Intent(ActivityEnrolledCourseDetails.this,
                ActivityEnrolledLessonsDetails.class).putExtra("position", childPositon)
                .putExtra("isLiveLesson", false)
                .putExtra("wistia_id", selectedItem.getWistia_id_hashed())
        );
    }


    /**
     * Toggles a group header. An empty section is expanded: its key becomes lastExpandedItem, so
     * initAdapter brings it back expanded, and a new section with the group's lessons from
     * AppHelper is added at the same position and key. A filled section is collapsed by emptying
     * its items and clearing lastExpandedItem. Several groups can be open at once, but only the
     * last expanded one is remembered.
     */
    @Override
    public void onSectionItemclicked(int positon, String selectedItemKey) {
        CourseGroupAdapter section = (CourseGroupAdapter) sectionAdapter.getSection(selectedItemKey);
       List<ElementLessons> lessonItems=AppHelper.getInstance().getEnrollCoursegroupSet().get(selectedItemKey);
        if(lessonItems!=null){
            Log.d("lessionItem size ", String.valueOf(lessonItems.size()));
        }
        Log.d("dtasource", String.valueOf(AppHelper.getInstance().getEnrollCoursegroupSet()));
        if (section.getLessionItems().size() == 0) {
            AppHelper.getInstance().lastExpandedItem = selectedItemKey;
            CourseGroupDataSource dataSource = new CourseGroupDataSource();
            dataSource.setChapterTitle(selectedItemKey);
            dataSource.setExpand(true);
            dataSource.setPosition(positon);
            dataSource.setLessonsList(lessonItems);
            CourseGroupAdapter courseGroupAdapter = new CourseGroupAdapter(this, dataSource, this);
            sectionAdapter.addSection(positon,selectedItemKey,courseGroupAdapter);

        } else {
            AppHelper.getInstance().lastExpandedItem="";
            section.setLessionItems(new ArrayList<>());
        }
        // A full refresh, since expanding or collapsing changes the number of rows.
        sectionAdapter.notifyDataSetChanged();
    }

}
