package com.ralsanor.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsanor.ServerTestBase;

import org.junit.Test;

public class StartTest extends ServerTestBase {

    @Test
    public void splashGoesToLoginWhenLoggedOut() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitFor("next screen", () -> nextStarted(splash) != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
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
}
