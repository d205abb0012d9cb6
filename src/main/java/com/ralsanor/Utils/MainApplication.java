package com.ralsanor.Utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.onesignal.OneSignal;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.net.MainActivity;
import com.ralsanor.net.R;

import org.json.JSONObject;

public class MainApplication extends Application {

    /**
     * The application context, set before any screen starts. Helpers without a context of their
     * own (AppHelper, APIClient, DownloadHelper) read it.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DownloadHelper.getInstance().init(this);

        // Crashlytics needs the default FirebaseApp; its options come from string resources.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                    .setApiKey(getString(R.string.google_api_key))
                    .setProjectId(getString(R.string.project_id))
                    .build());
        }

        // OneSignal gets its context, so OneSignal.getDeviceState() answers at login. No app id is
        // set: with one, OneSignal would register this device with its push service.
        OneSignal.initWithContext(this);
        // A tapped push opens the Watch tab with the Ramadan quiz its data carries.
        OneSignal.setNotificationOpenedHandler(result -> {
            JSONObject data = result.getNotification().getAdditionalData();
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("type", data.optString("type"))
                    .putExtra("question_duration_in_seconds", data.optString("question_duration_in_seconds"))
                    .putExtra("schools", data.optString("schools"))
                    .putExtra("questions", data.optString("questions")));
        });
    }
}
