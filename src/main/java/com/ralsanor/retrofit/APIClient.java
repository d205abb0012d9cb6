package com.ralsanor.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.ralsanor.Utils.MainApplication;
import com.ralsanor.net.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds the UserService for the current server. There are two servers, server_url and
 * server_url_hortel (string resources); setServerUrl picks one and every later getInterface call
 * talks to it. Callbacks are delivered on the main thread.
 */
public class APIClient {

    private static final OkHttpClient client = new OkHttpClient();
    private static boolean enableHortel = false;
    private static Retrofit retrofit;

    public static UserService getInterface() {
        String baseUrl = getBase_URL();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit.create(UserService.class);
    }

    public static void setServerUrl(boolean isEnableHortel) {
        enableHortel = isEnableHortel;
    }

    public static String getServerUrl() {
        return MainApplication.context.getString(enableHortel ? R.string.server_url_hortel : R.string.server_url);
    }

    public static String getBase_URL() {
        return getServerUrl();
    }
}
