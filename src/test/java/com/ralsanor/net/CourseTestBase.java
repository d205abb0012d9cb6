package com.ralsanor.net;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.ServerTestBase;
import com.ralsanor.Utils.encryption.DownloadHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The course screens as a user reaches them: logged in, from the Watch tab. */
public abstract class CourseTestBase extends ServerTestBase {
    protected JSONObject student;

    @Before
    public void logIn() throws Exception {
        DownloadHelper.getInstance().getActiveDownloadList().clear();
        DownloadHelper.getInstance().getWatchingdHistory().clear();
        student = loginAs("615000001");
    }

    /** Opens the Watch tab and taps the course card named so in the given carousel; the screen it starts. */
    protected Intent tapCourse(int carousel, String name) throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        waitUntil("course " + name, () -> row(main.findViewById(carousel), name) != null);
        settle(500);
        row(main.findViewById(carousel), name).findViewById(R.id.llLinearLayoutWholeRow).performClick();
        Intent next = nextStarted(main);
        assertNotNull(next);
        return next;
    }

    /** The shown row of a list whose text holds the given text. */
    protected static View row(View list, String text) {
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (visibleText(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** Like waitFor, but the main looper's clock moves with real time, so delayed work (players, timers) runs. */
    protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        waitFor(what, condition);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Answers the latest alert with its positive button; returns its message. */
    protected static String answerYes() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    protected static String text(Activity activity) {
        return visibleText(((ViewGroup) activity.findViewById(android.R.id.content)));
    }
}
