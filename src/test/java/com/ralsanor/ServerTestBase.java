package com.ralsanor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.ralsanor.helper.AppHelper;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a fresh stub server (seeded from stubs/server/data.json) on the port the app's
 * settings name, and an AppHelper with its per-run fields cleared (it is a singleton and outlives
 * a test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class ServerTestBase {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(8089);
        app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        AppHelper helper = AppHelper.getInstance();
        helper.callApiForWatchFragment = true;
        helper.canAskCityUpdate = false;
        helper.isFromOfflineList = false;
        helper.needUpdateForEnrollcourse = false;
        helper.needUpdateForFragementWatch = false;
        helper.coursePriceItemList.clear();
        helper.downloadQueueList = new org.json.JSONArray();
        helper.endedDownloads.clear();
        helper.elementEnrolledCourses = null;
        helper.elementLessons = null;
        helper.liveLesson = null;
        helper.lastExpandedItem = "";
        helper.selectedCourse = new ArrayList<>();
        helper.setAdsJSON(null);
        APIClient.setServerUrl(false);
        // FileProvider keeps the roots it found in a static cache; each test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("Qalam", Context.MODE_PRIVATE);
    }

    /** Logs a seeded student in as the OTP screen does: send_sms, phone_login, then the preferences it writes. */
    protected JSONObject loginAs(String phone) throws Exception {
        APIClient.getInterface().send_sms(phone, "", "").execute();
        String code = server.store().lastSmsCode(phone);
        String body = APIClient.getInterface().phone_login(code, phone, "test-device", "", "1.0", "Robolectric", "15",
                "1 GB", "1 GB", "", "", "phone", "").execute().body().string();
        JSONObject result = new JSONObject(body).getJSONObject("result");
        prefs().edit()
                .putString("student_id", result.getString("studentID"))
                .putString("session_id", result.getString("session_id"))
                .putString("device_id", result.getString("device_id"))
                .putString("user_data", result.toString())
                .putInt("loginSession", 1)
                .commit();
        return result;
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), at most 10 s. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Runs main-looper tasks one by one until the condition holds, so nothing after it runs yet. */
    protected void stepUntil(String what, BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lets pending network answers arrive for a while, for checks that something did not happen. */
    protected void settle(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity the given one started last, or null. */
    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** All visible text under a view, one piece a line. */
    protected static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
