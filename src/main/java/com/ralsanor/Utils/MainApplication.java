package com.ralsanor.Utils;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.onesignal.OneSignal;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.net.R;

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
    }
}
