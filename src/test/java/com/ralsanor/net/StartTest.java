package com.ralsanor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ralsanor.Fragments.FragmentChat;
import com.ralsanor.Fragments.FragmentClasses;
import com.ralsanor.Fragments.FragmentExams;
import com.ralsanor.Fragments.FragmentSetting;
import com.ralsanor.Fragments.FragmentWatch;
import com.ralsanor.ServerTestBase;

import org.junit.Test;

import java.util.Locale;

public class StartTest extends ServerTestBase {

    @Test
    public void splashAppliesSavedLanguageAndGoesToLoginWhenLoggedOut() throws Exception {
        prefs().edit().putString("user_choosen_language", "so").commit();
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitFor("next screen", () -> nextStarted(splash) != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("so", Locale.getDefault().getLanguage());
        assertEquals("so", splash.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void splashGoesToMainWhenLoggedIn() throws Exception {
        loginAs("615000001");
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitFor("next screen", () -> nextStarted(splash) != null);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void noNetworkLoggedOutShowsNoInternetWhoseTryAgainReturnsToSplash() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitFor("next screen", () -> nextStarted(splash) != null);
        Intent next = nextStarted(splash);
        assertEquals(NoInternetActivity.class.getName(), next.getComponent().getClassName());
        NoInternetActivity noInternet = launch(NoInternetActivity.class, next);
        shadowOf(cm).setActiveNetworkInfo(connected);
        noInternet.findViewById(R.id.btn_try_again).performClick();
        assertEquals(SplashActivity.class.getName(), nextStarted(noInternet).getComponent().getClassName());
    }

    private Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flActivityMain);
    }

    @Test
    public void mainOpensWatchOnlineAndItsTabsSwitchFragments() throws Exception {
        loginAs("615000001");
        MainActivity main = launch(MainActivity.class, new Intent());
        assertTrue(shown(main) instanceof FragmentWatch);
        int[] tabs = {R.id.llActivityMainClassesLayout, R.id.llActivityMainNationalExam, R.id.llActivityMainleaderLayout,
                R.id.llActivityMainSettingLayout, R.id.llActivityMainWatchLayout};
        Class<?>[] fragments = {FragmentClasses.class, FragmentExams.class, FragmentChat.class, FragmentSetting.class, FragmentWatch.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(fragments[i], shown(main).getClass());
            if (i == 1) {
                assertEquals("books", shown(main).getArguments().getString("type"));
            }
        }
    }

    @Test
    public void mainOpensClassesOfflineAndKeepsToIt() throws Exception {
        loginAs("615000001");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = launch(MainActivity.class, new Intent());
        assertTrue(shown(main) instanceof FragmentClasses);
        main.findViewById(R.id.llActivityMainWatchLayout).performClick();
        main.findViewById(R.id.llActivityMainSettingLayout).performClick();
        assertTrue(shown(main) instanceof FragmentClasses);
    }
}
