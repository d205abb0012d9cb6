package com.ralsanor.Utils;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import eu.dkaratzas.android.inapp.update.Constants;
import eu.dkaratzas.android.inapp.update.InAppUpdateManager;

public class AppUpdate {
    private static final String TAG = "AppUpdate";
    private final AppUpDateListener listener;

    public interface AppUpDateListener {
        void onGoToMain();
    }

    public AppUpdate(Activity activity, AppUpDateListener listener) {
        this.listener = listener;
    }

    // A "Google_App_Version" setting newer than this app's version asks the store for the update
    // (its answer goes to the activity's InAppUpdateHandler); anything else, "{}" included, goes on.
    public void isUpdateAvailable(JSONObject baseData, Activity activity, int requestCode) {
        String storeVersion = "";
        try {
            JSONArray appSettings = baseData.getJSONObject("result").getJSONArray("app_settings");
            for (int i = 0; i < appSettings.length(); i++) {
                JSONObject setting = appSettings.getJSONObject(i);
                if (setting.getString("key_name").equals("Google_App_Version")) {
                    storeVersion = setting.getString("key_value");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "no app settings " + e.getMessage());
        }
        String appVersion = "";
        try {
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "store version " + storeVersion + " app version " + appVersion);

        if (compareVersions(storeVersion, appVersion) > 0) {
            InAppUpdateManager.Builder((AppCompatActivity) activity, requestCode)
                    .mode(Constants.UpdateMode.IMMEDIATE)
                    .handler((InAppUpdateManager.InAppUpdateHandler) activity)
                    .checkForAppUpdate();
        } else {
            listener.onGoToMain();
        }
    }

    // compares dotted versions part by part as numbers, e.g. "1.10" is newer than "1.9"
    private int compareVersions(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second == null ? new String[0] : second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toNumber(a[i]) : 0;
            int y = i < b.length ? toNumber(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private int toNumber(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
