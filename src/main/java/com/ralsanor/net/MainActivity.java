/*
 * Hosts a five-tab footer that swaps one fragment at a time into a single container. The current
 * tab is kept in SELECTED_FRAGMENT and the footer colours follow it. On create it starts a
 * background download through the shared DownloadHelper and copies four optional string extras
 * meant for the first tab. It then opens tab 1 when the network is available, or tab 2 otherwise.
 * A connectivity receiver, registered between onResume and onPause, recolours the footer and
 * forces tab 2 when the connection drops. showFragments is the one path that changes tabs: it
 * records the index, repaints the footer through selectedFooter, then replaces the container and
 * pushes a back-stack entry.
 */
package com.ralsanor.net;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ralsanor.Fragments.FragmentChat;
import com.ralsanor.Fragments.FragmentClasses;
import com.ralsanor.Fragments.FragmentExams;
import com.ralsanor.Fragments.FragmentSetting;
import com.ralsanor.Fragments.FragmentWatch;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.helper.NetworkChangeReceiver;

/**
 * SELECTED_FRAGMENT == 1 - WATCH FRAGMENT
 * SELECTED_FRAGMENT == 2 - CLASSES FRAGMENT
 * SELECTED_FRAGMENT == 3 - EXAMS FRAGMENT
 * SELECTED_FRAGMENT == 4 - CHAT FRAGMENT
 * SELECTED_FRAGMENT == 5 - SETTING FRAGMENT
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, so its value is shared across instances; it is set to 1 at startup and on clicks of
     * tabs 1 and 2.
     */
    public static int clickedType = 0;
    LinearLayout llActivityMainClassesLayout, llActivityMainSettingLayout, llActivityMainWatchLayout,
            llActivityMainLeaderLayout, llActivityMainNationalExam;
    /**
     * Current tab, 1 to 5 as in the class comment; it is 0 only until onCreate picks the first
     * tab. Each click handler compares against it to skip reselecting the shown tab.
     */
    private int SELECTED_FRAGMENT = 0;
    /**
     * Each tab fragment is created once in onCreate and reused, so switching tabs re-adds the same
     * object instead of a new one.
     */
    private Fragment watchFragment, offlineFragment, settingFragment, chatFragment, nationalExamFragment;
    MixpanelAPI mixpanelAPI;
    String type, question_duration_in_seconds, schools, questions;

    /**
     * Runs on each connectivity broadcast while registered. It re-checks the live network state
     * instead of reading the intent, so connect and disconnect go through the same test.
     */
    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppHelper.getInstance().isNetworkAvailable(context)) {
                Log.d("Wifi state", "wifi has connected");
                showOnline();
            } else {
                Log.d("Wifi state", "wifi not connected");
                showOffline();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so broadcasts are handled only while
        // the activity is in the foreground.
        registerNetworkBroadcastForNougat();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkChanges();
    }

    private void registerNetworkBroadcastForNougat() {
        registerReceiver(mNetworkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Called from both onPause and onDestroy, so the second call can meet a receiver that is
     * already unregistered. unregisterReceiver then throws IllegalArgumentException, which is
     * caught and printed.
     */
    protected void unregisterNetworkChanges() {
        try {
            if (mNetworkReceiver != null)
                unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetworkChanges();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Tags crash reports with the student id held by AppHelper.
        FirebaseCrashlytics.getInstance().setUserId(AppHelper.getInstance().getStudentId());
        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mixpanelAPI.track(MainActivity.class.getName());
        // The helper singleton keeps this activity as its context; it must be set before the
        // download below starts.
        DownloadHelper.getInstance().setmContext(MainActivity.this);
        // The download runs on AsyncTask's shared background executor so that onCreate does not
        // block on it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                DownloadHelper.getInstance().downloadDropbox("");
            }
        });
        // Each extra is copied only when present, and absent ones stay null. Only a non-empty type
        // decides whether they are passed to tab 1 in showFragments.
        if (getIntent() != null) {
            if (getIntent().hasExtra("type")) {
                type = getIntent().getStringExtra("type");
            }
            if (getIntent().hasExtra("question_duration_in_seconds")) {
                question_duration_in_seconds = getIntent().getStringExtra("question_duration_in_seconds");
            }
            if (getIntent().hasExtra("schools")) {
                schools = getIntent().getStringExtra("schools");
            }
            if (getIntent().hasExtra("questions")) {
                questions = getIntent().getStringExtra("questions");
            }
        }
        llActivityMainWatchLayout = findViewById(R.id.llActivityMainWatchLayout);
        llActivityMainClassesLayout = findViewById(R.id.llActivityMainClassesLayout);
        llActivityMainSettingLayout = findViewById(R.id.llActivityMainSettingLayout);
        llActivityMainLeaderLayout = findViewById(R.id.llActivityMainleaderLayout);
        llActivityMainNationalExam = findViewById(R.id.llActivityMainNationalExam);

        watchFragment = new FragmentWatch();
        offlineFragment = new FragmentClasses();
        settingFragment = new FragmentSetting();
        chatFragment = new FragmentChat();
        nationalExamFragment = new FragmentExams("books");
        Log.d("MainActivity", "OnCreate");
        clickedType = 1;
        // Network state is sampled only once, here. The listeners below close over this value, so
        // when the activity starts offline, tabs 1, 3, 4 and 5 ignore clicks for its whole life,
        // while tab 2 is always reachable.
        final Boolean hasNetwork = AppHelper.getInstance().isNetworkAvailable(MainActivity.this);
        Log.d("hasNetwork ", String.valueOf(hasNetwork));

        if (!hasNetwork) {
            SELECTED_FRAGMENT = 2;
            showFragments(SELECTED_FRAGMENT);
        } else {
            SELECTED_FRAGMENT = 1;
            showFragments(SELECTED_FRAGMENT);
        }
        llActivityMainWatchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNetwork) {
                    // Reselecting the shown tab returns early, so no duplicate back-stack entry is
                    // pushed.
                    if (SELECTED_FRAGMENT == 1) {
                        Log.d("TAG", "Already Binded");
                        return;
                    }
                    SELECTED_FRAGMENT = 1;
                    clickedType = 1;
                    showFragments(SELECTED_FRAGMENT);
                }
            }
        });

        llActivityMainClassesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SELECTED_FRAGMENT == 2) {
                    Log.d("TAG", "Already Binded");
                    return;
                }
                SELECTED_FRAGMENT = 2;
                clickedType = 1;
                showFragments(SELECTED_FRAGMENT);
            }
        });
        // Tabs 3 to 5 change only SELECTED_FRAGMENT and leave clickedType as it was.
        llActivityMainNationalExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNetwork) {
                    if (SELECTED_FRAGMENT == 3) {
                        Log.d("TAG", "Already Binded");
                        return;
                    }
                    SELECTED_FRAGMENT = 3;
                    showFragments(SELECTED_FRAGMENT);
                }
            }
        });
        llActivityMainLeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNetwork) {
                    if (SELECTED_FRAGMENT == 4) {
                        Log.d("TAG", "Already Binded");
                        return;
                    }
                    SELECTED_FRAGMENT = 4;
                    showFragments(SELECTED_FRAGMENT);
                }
            }
        });
        llActivityMainSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNetwork) {
                    if (SELECTED_FRAGMENT == 5) {
                        Log.d("TAG", "Already Binded");
                        return;
                    }
                    SELECTED_FRAGMENT = 5;
                    showFragments(SELECTED_FRAGMENT);
                }
            }
        });

        // Only on an offline start: if AppHelper reports that the offline session has expired, an
        // alert is shown over tab 2.
        if (!hasNetwork) {
            if (AppHelper.getInstance().isSessionExpiredInOffline()) {
                showEnrollAlert();
            }
        }
    }

    private void showEnrollAlert() {
        AlertHelper.getInstance().showSingleModelAlert(MainActivity.this, "", "You have to enroll to watch courses");
    }

    /**
     * Every call pushes a back-stack entry. For example, an online start calls showFragments(1),
     * which makes one entry; clicking tab 3 makes two; Back then pops to tab 1. An index outside 1
     * to 5 repaints the footer but opens no transaction.
     */
    public void showFragments(int index) {
        Log.d("showFragments ", String.valueOf(index));
        SELECTED_FRAGMENT = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        selectedFooter(SELECTED_FRAGMENT);

        switch (index) {
            case 1:
                // Arguments reach tab 1 only when the type extra is non-empty; the other three
                // values go along even if they are null.
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(type)) {
                    bundle.putString("type", type);
                    bundle.putString("question_duration_in_seconds", question_duration_in_seconds);
                    bundle.putString("schools", schools);
                    bundle.putString("questions", questions);
                    watchFragment.setArguments(bundle);
                }
                transaction.replace(R.id.flActivityMain, watchFragment).addToBackStack(null).commit();
                ((FragmentWatch) watchFragment).updateProfile();
                break;
            case 2:
                transaction.replace(R.id.flActivityMain, offlineFragment).addToBackStack(null).commit();
                break;
            case 3:
                transaction.replace(R.id.flActivityMain, nationalExamFragment).addToBackStack(null).commit();
                break;
            case 4:
                transaction.replace(R.id.flActivityMain, chatFragment).addToBackStack(null).commit();
                break;
            case 5:
                transaction.replace(R.id.flActivityMain, settingFragment).addToBackStack(null).commit();
                break;
        }
    }

    /**
     * Records the moment the network was lost through AppHelper; the UI changes are then posted
     * with runOnUiThread.
     */
    public void showOffline() {
        AppHelper.getInstance().saveOfflineTime();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int color = getResources().getColor(R.color.colorBlack);

                llActivityMainClassesLayout.setBackgroundColor(color);
                llActivityMainSettingLayout.setBackgroundColor(color);
                llActivityMainNationalExam.setBackgroundColor(color);
                llActivityMainWatchLayout.setBackgroundColor(color);
                Log.d("SELECTED_FRAGMENT ", String.valueOf(SELECTED_FRAGMENT));
                // Forces tab 2 unless it is already shown. Because the network check in
                // selectedFooter now fails, that repaint leaves all five tabs black.
                if (SELECTED_FRAGMENT != 2) {
                    showFragments(2);
                }

                Toast.makeText(MainActivity.this, getString(R.string.offline_now), Toast.LENGTH_SHORT).show();
                // The watch fragment is told to stop ads even when another tab is showing.
                if (watchFragment != null) {
                    ((FragmentWatch) watchFragment).stopAds();
                }
            }
        });

    }

    /**
     * Clears the stored offline time and paints all five tabs green.
     */
    public void showOnline() {
        AppHelper.getInstance().resetOfflinetime();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int color = getResources().getColor(R.color.middleGreenColor);
                llActivityMainClassesLayout.setBackgroundColor(color);
                llActivityMainSettingLayout.setBackgroundColor(color);
                llActivityMainWatchLayout.setBackgroundColor(color);
                llActivityMainNationalExam.setBackgroundColor(color);
                llActivityMainLeaderLayout.setBackgroundColor(color);
            }
        });
    }

    /**
     * First resets all five tabs to green at full opacity, then marks the chosen tab with the
     * selected colour at 0.8 alpha. An index outside 1 to 5 leaves no tab marked.
     */
    public void selectedFooter(int index) {
        llActivityMainWatchLayout.setBackgroundColor(getResources().getColor(R.color.middleGreenColor));
        llActivityMainWatchLayout.setAlpha(1.f);
        llActivityMainClassesLayout.setBackgroundColor(getResources().getColor(R.color.middleGreenColor));
        llActivityMainClassesLayout.setAlpha(1.f);
        llActivityMainSettingLayout.setBackgroundColor(getResources().getColor(R.color.middleGreenColor));
        llActivityMainSettingLayout.setAlpha(1.f);
        llActivityMainNationalExam.setBackgroundColor(getResources().getColor(R.color.middleGreenColor));
        llActivityMainNationalExam.setAlpha(1.f);
        llActivityMainLeaderLayout.setBackgroundColor(getResources().getColor(R.color.middleGreenColor));
        llActivityMainLeaderLayout.setAlpha(1.f);
        if (index == 1) {
            llActivityMainWatchLayout.setBackgroundColor(getResources().getColor(R.color.tabSelected));
            llActivityMainWatchLayout.setAlpha(0.8f);
        } else if (index == 2) {
            llActivityMainClassesLayout.setBackgroundColor(getResources().getColor(R.color.tabSelected));
            llActivityMainClassesLayout.setAlpha(0.8f);
        } else if (index == 3) {
            llActivityMainNationalExam.setBackgroundColor(getResources().getColor(R.color.tabSelected));
            llActivityMainNationalExam.setAlpha(0.8f);
        } else if (index == 4) {
            llActivityMainLeaderLayout.setBackgroundColor(getResources().getColor(R.color.tabSelected));
            llActivityMainLeaderLayout.setAlpha(0.8f);
        } else if (index == 5) {
            llActivityMainSettingLayout.setBackgroundColor(getResources().getColor(R.color.tabSelected));
            llActivityMainSettingLayout.setAlpha(0.8f);
        }

        // When offline, every tab is painted black after the highlight, so the selected tab
        // differs from the others only by its 0.8 alpha.
        if (!AppHelper.getInstance().isNetworkAvailable(MainActivity.this)) {
            int color = getResources().getColor(R.color.colorBlack);
            llActivityMainClassesLayout.setBackgroundColor(color);
            llActivityMainSettingLayout.setBackgroundColor(color);
            llActivityMainNationalExam.setBackgroundColor(color);
            llActivityMainLeaderLayout.setBackgroundColor(color);
            llActivityMainWatchLayout.setBackgroundColor(color);
        }
    }

    /**
     * Online: default back handling, which pops the fragment back stack; the tab shown then becomes
     * the selected one in SELECTED_FRAGMENT and the footer. Back on the first entry finishes
     * instead of popping it, which would leave the container empty. Offline: the activity
     * finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (AppHelper.getInstance().isNetworkAvailable(MainActivity.this)) {
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                finish();
                return;
            }
            super.onBackPressed();
            // Back handling only schedules the pop; running it now lets findFragmentById return
            // the fragment that is really shown.
            getSupportFragmentManager().executePendingTransactions();
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.flActivityMain);
            // Any fragment that is none of the first four is taken as tab 5.
            SELECTED_FRAGMENT = shown == watchFragment ? 1 : shown == offlineFragment ? 2 : shown == nationalExamFragment ? 3 : shown == chatFragment ? 4 : 5;
            selectedFooter(SELECTED_FRAGMENT);
        } else {
            finish();
        }
    }
}
