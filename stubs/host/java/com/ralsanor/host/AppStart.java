// The host: stands in for the Android device that launches the app. It starts the stub server,
// launches the manifest's launcher activity under Robolectric, follows the activities the app
// starts, and for each screen prints its visible text and saves a picture to target/screens/.
package com.ralsanor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.ralsanor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 8089));
        try {
            Application app = ApplicationProvider.getApplicationContext();
            // Both phone permissions are granted up front, where a device would ask the user at
            // run time and could be refused.
            shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS");
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = startAndSettle(launch);
            // A device keeps going until the user leaves; here the walk ends after ten screens, or
            // at the first screen that starts no other activity.
            for (int screen = 1; activity != null && screen <= MAX_SCREENS; screen++) {
                show(activity, screen);
                Intent next = shadowOf(activity).getNextStartedActivity();
                activity = next == null ? null : startAndSettle(next);
            }
        } finally {
            server.stop();
        }
    }

    private Activity startAndSettle(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Network answers come back on the main looper: let them arrive.
        long deadline = System.currentTimeMillis() + 5000;
        // Settling stops when the screen has started another activity or after five seconds, so
        // later answers are never shown.
        while (System.currentTimeMillis() < deadline && shadowOf(activity).peekNextStartedActivity() == null) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName() + "\n" + text);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("   picture: " + out);
        }
    }

    private void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
