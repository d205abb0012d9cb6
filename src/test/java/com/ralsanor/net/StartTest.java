/*
 * Robolectric tests of the app's start-up path from the splash screen to login, main or the
 * no-internet screen, and of how the main screen switches its tab fragments. Each test sets the
 * starting state first: saved preferences, a logged-in user, denied permissions or a missing
 * network. It then launches an activity with the inherited launch helper and waits until that
 * activity has started another one. Robolectric keeps one queue of started intents, shared by all
 * activities. A test that launches two activities must take the first intent off that queue before
 * waiting on the second.
 */
package com.ralsanor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralsanor.Fragments.FragmentChat;
import com.ralsanor.Fragments.FragmentClasses;
import com.ralsanor.Fragments.FragmentExams;
import com.ralsanor.Fragments.FragmentSetting;
import com.ralsanor.Fragments.FragmentWatch;
import com.ralsanor.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Locale;

public class StartTest extends ServerTestBase {

    @Test
    public void splashAppliesSavedLanguageAndGoesToLoginWhenLoggedOut() throws Exception {
        // The language is committed before launch, so the splash must read it while starting; the
        // asserts then require both the JVM default locale and the activity's resource
        // configuration to be switched to it.
        prefs().edit().putString("user_choosen_language", "so").commit();
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitFor("next screen", () -> nextStarted(splash) != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("so", Locale.getDefault().getLanguage());
        assertEquals("so", splash.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void splashStoresTheAppDetailsAndGoesOnWhenTheyFail() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitFor("next screen", () -> nextStarted(splash) != null);
        // On a first launch that succeeds, the stored "basic_info" string must hold the server's
        // department list.
        assertTrue(prefs().getString("basic_info", "").contains("dep_list"));
        // Takes the first splash's intent off the shared started-activity queue, so the intent
        // that the wait below finds can only come from the second launch.
        shadowOf(splash).getNextStartedActivity();
        // With the base-data request failing with status 500, the second splash must still move on
        // to login instead of stopping.
        server.failWith("get_basedata", 500);
        SplashActivity again = launch(SplashActivity.class, new Intent());
        waitFor("next screen", () -> nextStarted(again) != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void splashGoesOnWhenThePhonePermissionIsDenied() throws Exception {
        // Both phone permissions are denied before launch, so the splash has to ask for them at
        // start-up, and the request can be read back on the next line.
        shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS");
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Taken off the queue so that the next started intent found below is the splash's real
        // next screen.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        // Robolectric never answers a permission request, so the denial of each permission asked
        // for is passed back to the activity by hand.
        splash.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor("next screen", () -> nextStarted(splash) != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void splashGoesToMainWhenLoggedIn() throws Exception {
        // With a stored login, the same launch must skip login and open the main screen.
        loginAs("615000001");
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitFor("next screen", () -> nextStarted(splash) != null);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void noNetworkLoggedOutShowsNoInternetWhoseTryAgainReturnsToSplash() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network info is kept so that it can be restored after the splash has seen no
        // network.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitFor("next screen", () -> nextStarted(splash) != null);
        // The intent is launched as it is, so the no-internet screen gets whatever extras the
        // splash put on it.
        Intent next = nextStarted(splash);
        assertEquals(NoInternetActivity.class.getName(), next.getComponent().getClassName());
        NoInternetActivity noInternet = launch(NoInternetActivity.class, next);
        // The network is restored before the click, so the try-again button has a connection to
        // find and must send the user back to the splash.
        shadowOf(cm).setActiveNetworkInfo(connected);
        noInternet.findViewById(R.id.btn_try_again).performClick();
        assertEquals(SplashActivity.class.getName(), nextStarted(noInternet).getComponent().getClassName());
    }

    /**
     * Commits pending fragment transactions by idling the main looper, then returns whatever
     * fragment sits in the main container; without the idle, a tab click could still show the old
     * fragment.
     */
    private Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flActivityMain);
    }

    @Test
    public void mainOpensWatchOnlineAndItsTabsSwitchFragments() throws Exception {
        loginAs("615000001");
        MainActivity main = launch(MainActivity.class, new Intent());
        // While online, the main screen's first fragment is the Watch one.
        assertTrue(shown(main) instanceof FragmentWatch);
        // The two arrays are parallel: clicking tabs[i] must show fragments[i]. Watch comes last,
        // so the loop also checks a switch back to the first tab.
        int[] tabs = {R.id.llActivityMainClassesLayout, R.id.llActivityMainNationalExam, R.id.llActivityMainleaderLayout,
                R.id.llActivityMainSettingLayout, R.id.llActivityMainWatchLayout};
        Class<?>[] fragments = {FragmentClasses.class, FragmentExams.class, FragmentChat.class, FragmentSetting.class, FragmentWatch.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(fragments[i], shown(main).getClass());
            // Index 1 is the national-exam tab; its fragment must carry the argument "type" set to
            // "books".
            if (i == 1) {
                assertEquals("books", shown(main).getArguments().getString("type"));
            }
        }
    }

    @Test
    public void backReturnsToTheTabShownBeforeAndLeavesFromTheFirst() throws Exception {
        loginAs("615000001");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.llActivityMainSettingLayout).performClick();
        assertTrue(shown(main) instanceof FragmentSetting);
        // Back from Setting must restore the tab shown before it, not close the activity.
        main.onBackPressed();
        assertTrue(shown(main) instanceof FragmentWatch);
        // The Watch tab's alpha must be back at exactly 0.8 (tolerance 0) once it is current
        // again.
        assertEquals(0.8f, main.findViewById(R.id.llActivityMainWatchLayout).getAlpha(), 0);
        main.findViewById(R.id.llActivityMainSettingLayout).performClick();
        assertTrue(shown(main) instanceof FragmentSetting);
        // Trace: Setting, Back goes to Watch, then a second Back from Watch, the first tab,
        // finishes the activity while Watch stays shown.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(shown(main) instanceof FragmentWatch);
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectorCountdownStartsAgainAfterAPauseAndFinishes() {
        ActivityController<ActivityConnector> controller = Robolectric.buildActivity(ActivityConnector.class).setup();
        TextView count = controller.get().findViewById(R.id.countdown_textview);
        // Five seconds of countdown run first, so the pause and resume below happen part-way
        // through it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause().resume();
        // After the resume, 31 more seconds of looper time must bring the shown count to "0"; a
        // countdown frozen by the pause would leave another number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("0", count.getText().toString());
    }

    @Test
    public void mainOpensClassesOfflineAndKeepsToIt() throws Exception {
        loginAs("615000001");
        // With no active network, the main screen must open on Classes instead of Watch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = launch(MainActivity.class, new Intent());
        assertTrue(shown(main) instanceof FragmentClasses);
        main.findViewById(R.id.llActivityMainWatchLayout).performClick();
        // Both the Watch and the Setting tab are clicked while offline, and the Classes fragment
        // must stay shown after each.
        main.findViewById(R.id.llActivityMainSettingLayout).performClick();
        assertTrue(shown(main) instanceof FragmentClasses);
    }
}
