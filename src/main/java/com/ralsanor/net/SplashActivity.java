/*
 * Runs app startup from a splash screen: it asks for phone permissions, then starts a background
 * service, applies the stored language and fetches app details from the server. A successful fetch
 * hands the details to an update check whose callbacks end in goToMain, which saves them and opens
 * the main or login screen depending on the stored login session. With no network or a failed
 * request it routes on the session value alone, to MainActivity or to a no-internet screen or
 * banner. The field object holds the fetched JSON and is read by the update check, the update
 * retry in onActivityResult and the final save, so those steps depend on the fetch having run
 * first.
 */
package com.ralsanor.net;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gun0912.tedpermission.PermissionListener;
import com.irozon.sneaker.Sneaker;
import com.irozon.sneaker.interfaces.OnSneakerDismissListener;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.Utils.AppUpdate;
import com.ralsanor.Utils.OnClearFromRecentService;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;

import eu.dkaratzas.android.inapp.update.InAppUpdateManager;
import eu.dkaratzas.android.inapp.update.InAppUpdateStatus;

import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acting as the in-app update handler means onInAppUpdateError and onInAppUpdateStatus can end the
 * splash by calling goToMain.
 */
public class SplashActivity extends AppCompatActivity implements InAppUpdateManager.InAppUpdateHandler {
    public boolean isRedirectMain = false;
    CountDownTimer countDownTimer;
    private SimpleExoPlayerView mSimpleExoPlayerView;

    String versionName = "";
    MixpanelAPI mixpanelAPI;
    private PermissionListener permissionlistener;
    private static final int REQUEST_CODE = 501;
    AppUpdate appUpdate;
    UserService userService;
    private InAppUpdateManager inAppUpdateManager;
    /**
     * Set from the "Start_VideoURL" entry of app_settings when the details fetch succeeds; stays
     * empty otherwise.
     */
    private String INTRO_VIDEO_URL = "";
    private String videoURL = "";

    /**
     * Starts as an empty JSONObject rather than null, so the update check and the "basic_info"
     * save still have a value when the details request answers with an HTTP error.
     */
    JSONObject object = new JSONObject();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Tags crash reports with the student id kept by AppHelper.
        FirebaseCrashlytics.getInstance().setUserId(AppHelper.getInstance().getStudentId());

        // Both AppHelper singleton flags are reset on every pass through the splash screen.
        AppHelper.getInstance().canAskCityUpdate = false;
        AppHelper.getInstance().callApiForWatchFragment = true;

        // Keeps the display on while the splash screen waits for the network and update steps.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Mixpanel Analytics
            mixpanelAPI = MixpanelAPI.getInstance(SplashActivity.this, "YOUR_MIXPANEL_TOKEN");
            mixpanelAPI.track("SplashScreen");

            // The boolean result is ignored: when a permission request is issued, startup resumes
            // in onRequestPermissionsResult instead of here.
            this.detectPhoneNumber();




        Log.e("FCMTOKEN", "FCMTOKEN: " + AppHelper.getInstance().getFcmToken());
    }



    @Override
    protected void onPause() {
        super.onPause();
    }



    /**
     * Returns false only when it issues the permission request; otherwise it runs initData and
     * returns true, also when an exception was caught.
     */
    private Boolean detectPhoneNumber() {
        /*
        Ask for the phone permissions when neither of them is granted
         */
        try {

                // The request is made only when both permissions are denied. Example:
                // READ_PHONE_STATE granted and READ_PHONE_NUMBERS denied makes the condition
                // false, so startup goes straight on to initData.
                if ((ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_NUMBERS") != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)) {
                    // Request code 100 is the case handled in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_NUMBERS", "android.permission.READ_PHONE_STATE"}, 100);


                    return false;
                }


            // The same setNetworkProvider and initData pair also runs from
            // onRequestPermissionsResult when the permission is denied.
            AppHelper.getInstance().setNetworkProvider(this);
            this.initData();

        } catch (Exception e) {
            // An exception from setNetworkProvider or initData is only logged here, and the method
            // still returns true.
            Log.e("DetectPhone", "Exeception " + e.getLocalizedMessage());
            e.getMessage();

        }
        return true;

    }

    private void initData() {
        // From Android O onward the service is started with startForegroundService; older versions
        // use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getBaseContext(), OnClearFromRecentService.class));
        } else
            startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
        TextView textView = findViewById(R.id.tvActivitySplashVersionName);

        try {

            // userService must be set here before GetAllAppDetails uses it to build its call.
            userService = APIClient.getInterface();

            // This check picks between fetching app details and the offline routing below.
            if (AppHelper.getInstance().isNetworkAvailable(this)) {
                SharedPreferences sharedPref_langauge = getSharedPreferences("Qalam",MODE_PRIVATE);
                // The stored language is applied only when a choice has been saved under
                // "user_choosen_language".
                if (sharedPref_langauge.getString("user_choosen_language","")!="") {
                    // Maps the stored code: "en" gives "en", "so" gives "so", and any other value,
                    // such as "fr", falls back to "en".
                    String langCode = sharedPref_langauge.getString("user_choosen_language","").equals("en") ? "en" : sharedPref_langauge.getString("user_choosen_language","").equals("so") ? "so" : "en";
                    Configuration config = getResources().getConfiguration();
                    Locale locale = new Locale(langCode);
                    Locale.setDefault(locale);
                    config.locale = locale;

                    // The locale is applied to this activity's resources before the fetch, so
                    // later getString calls use the chosen language.
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                }



                GetAllAppDetails();

            } else {
                // Offline: an error banner lasting 2 * 60 * 1000 = 120000 ms is attached to
                // llSocialIconsLayout, and the activity then navigates on at once.
                Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout))
                        .setTitle("Error!!")
                        .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setDuration(2 * 60 * 1000)
                        .setMessage(getResources().getString(R.string.no_internet_available))
                        .setCornerRadius(10, 5)
                        .sneakError();

                SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                //Login Session
                if (sharedPref.getInt("loginSession", 0) == 1 || sharedPref.getInt("loginSession", 0) == 2) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    Intent intent = new Intent(SplashActivity.this, NoInternetActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during setup hides the version label.
            textView.setVisibility(View.GONE);

        }
    }


    /**
     * Shows a modal alert whose "ok" button closes the activity; the second button has an empty
     * label and a null listener.
     */
    private void showAppNotRunAlert() {
        DialogInterface.OnClickListener negativeBtnClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("OnClickListener", "negativeBtn");
                finish();
            }
        };


        DialogInterface.OnClickListener positiveBtnClick = null;

        AlertHelper.getInstance().showModelAlert(this, getString(R.string.alert)
                , getString(R.string.not_run_by_emulator), "ok", "",
                negativeBtnClick, positiveBtnClick);
    }

    /**
     * Shows an error banner, and the activity is closed only when that banner is dismissed.
     */
    private void askForceToStop() {
        Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout))
                .setTitle("Error")
                .setMessage(getResources().getString(R.string.no_internet_available), R.color.colorWhite)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setCornerRadius(10, 5)
                .setOnSneakerDismissListener(new OnSneakerDismissListener() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                }).sneak(R.color.error);
    }

    /**
     * Sends the app-details request asynchronously; Retrofit on Android delivers onResponse and
     * onFailure on the main thread, so UI calls are allowed there.
     */
    public void GetAllAppDetails() {
        Log.d("GetAllAppDetails", "init");
        Log.d("BASE URL", APIClient.getServerUrl() + " isEnableHortel " + AppHelper.getInstance().isEnableHortel());

        Call<ResponseBody> getAppVersionCall = userService.getAllAppDetails();
        getAppVersionCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // The response body can be read only once, so its text is kept in
                        // responseData.
                        String responseData = response.body().string();
                        object = new JSONObject(responseData);
                        // This log line throws a JSONException when "result" or "city_list" is
                        // missing; the catch below then swallows it, and the update check after it
                        // does not run.
                        Log.e("response??...-- ", "-->" + object.getJSONObject("result").getJSONArray("city_list"));


                        // The details are shared through AppHelper before the status is checked,
                        // so other screens see them even when status is not "1".
                        AppHelper.getInstance().appBaseData = object;

                        // The update check starts before the status check, so startup goes on even
                        // when the server reports a non-"1" status.
                        checkForAppUpdate();


                        // The status is compared as the string "1".
                        if (object.getString("status").equals("1")) {

                            Log.e("JsonData", "" + object.getJSONObject("result").getJSONArray("app_settings").toString());
                            JSONArray app_settings = object.getJSONObject("result").getJSONArray("app_settings");

                            JSONObject appSettingObj;

                            // Keys are matched in array order, so if "Start_VideoURL" occurs
                            // twice, the later entry wins.
                            if (app_settings.length() > 0) {
                                for (int i = 0; i < app_settings.length(); i++) {
                                    appSettingObj = app_settings.getJSONObject(i);

                                    if (appSettingObj.getString("key_name").equals("Start_VideoURL")) {
                                        INTRO_VIDEO_URL = appSettingObj.getString("key_value");
                                    }
                                    if (appSettingObj.getString("key_name").equals("Google_App_Version")) {
                                        String googleStoreVersion = appSettingObj.getString("key_value");

                                    }
                                    if (appSettingObj.getString("key_name").equals("GoogleStore_URL")) {
                                        String googleStoreURL = appSettingObj.getString("key_value");

                                    }

                                }
                                // The loading label is hidden only when app_settings has at least
                                // one entry.
                                findViewById(R.id.tvActivitySplashLoading).setVisibility(View.GONE);
                            }

                        } else {
                            // A non-"1" status shows the server's message as a toast.
                            Toast.makeText(SplashActivity.this, "" + object.getString("message"), Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Startup goes on without the app details, as when none were fetched.
                    checkForAppUpdate();
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Runs when no HTTP response arrives at all, for example a network error.
                isRedirectMain = false;

                Log.d("splash", "onFailure" + t.getLocalizedMessage());
                SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                //Login Session
                int sessionVal = sharedPref.getInt("loginSession", 0);
                // Here only session value 1 opens MainActivity; value 2 gets the banner, unlike
                // the offline branch of initData, which accepts 1 or 2.
                if (sessionVal == 1) {
                    Intent loginIntent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(loginIntent);
                    finish();
                } else {
                    askForceToStop();
                }

            }
        });
    }
    /**
     * Whichever path AppUpdate takes, its onGoToMain callback leads to goToMain.
     */
    private void checkForAppUpdate() {
        appUpdate = new AppUpdate(this, new AppUpdate.AppUpDateListener() {
            @Override
            public void onGoToMain() {
                goToMain();
            }
        });

        // object is the app details GetAllAppDetails fetched, or still the empty JSONObject from
        // field initialisation when that request answered with an HTTP error. Each call builds a
        // new AppUpdate and listener.
        appUpdate.isUpdateAvailable(object, this, 201);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Checks whether the device has a usable connection, in one of two ways depending on the API
     * level.
     */
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // On API 29 and above, only a cellular, Wi-Fi or Ethernet transport counts; null
        // capabilities or any other transport fall through to false.
        if (Build.VERSION.SDK_INT >= 29) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());

            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return true;
                }
            }

        } else {
            // Below API 29, the result follows NetworkInfo.isConnected on the active network, and
            // a null network gives false.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            } else {
                return false;
            }
        }


        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 100: {
                // An empty grantResults array, as for an interrupted request, runs nothing
                // further, so startup does not continue from here.
                if (grantResults.length > 0) {
                    // Only the first result, READ_PHONE_NUMBERS, is checked. If that one is
                    // denied, detectPhoneNumber is not re-run from here (it would ask again);
                    // startup goes on without the permission.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // On a grant, detectPhoneNumber's check now passes, so it runs
                        // setNetworkProvider and initData.
                        this.detectPhoneNumber();
                    } else {
                        AppHelper.getInstance().setNetworkProvider(this);
                        this.initData();
                    }
                }

                return;
            }
            default:

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 201 must match the request code that checkForAppUpdate passes to isUpdateAvailable. Any
        // result other than RESULT_OK starts the update check again.
        if (requestCode == 201) {
            if (resultCode != RESULT_OK) {
                Log.d("Update flow failed!: ", String.valueOf(resultCode));
                // If the update is cancelled or fails, request it again.
                if (object != null)
                    appUpdate.isUpdateAvailable(object, this, 201);
            }
        }
    }

    @Override
    public void onInAppUpdateError(int code, Throwable error) {
        // Any in-app update error lets startup continue to the next screen.
        goToMain();
    }

    @Override
    public void onInAppUpdateStatus(InAppUpdateStatus status) {
        // Shows a toast with the available version code on each status callback.
        Toast.makeText(this, "onInAppUpdateStatus " + status.availableVersionCode(), Toast.LENGTH_SHORT).show();
        // Moves on only when the update is downloaded or none is available; any other status waits
        // for a later callback.
        if (status.isDownloaded() || !status.isUpdateAvailable()) {
            goToMain();
        }

    }

    /**
     * Hides the splash view, then saves the details and picks the next screen.
     */
    public void goToMain(){
        //Go to main screen
        findViewById(R.id.splashView).setVisibility(View.GONE);

        getStartedBtnClicked();

    }
    public void getStartedBtnClicked() {
        //Store latest basic_info
        SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Saves the current details, "{}" if none were fetched, as a string under "basic_info" and
        // resets "check_profile_data_once" to 0.
        editor.putString("basic_info", object.toString());
        editor.putInt("check_profile_data_once", 0);
        editor.commit();
        editor.apply();
        //Login Session
        int sessionVal = sharedPref.getInt("loginSession", 0);
        // Session value 1 switches the server URL only when isEnableHortel is true; every other
        // value switches it and opens LoginActivity.
        if (sessionVal == 1) {
            if (AppHelper.getInstance().isEnableHortel()) {
                APIClient.setServerUrl(true);
            }
            Intent loginIntent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(loginIntent);
            finish();
        } else {

            APIClient.setServerUrl(true);
            Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        }

    }
}
