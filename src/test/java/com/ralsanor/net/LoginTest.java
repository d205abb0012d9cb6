/*
 * Drives the login screens from start to finish against the server that ServerTestBase provides:
 * phone number entry, the SMS code screen, Google sign-in, the language flags, and a session that
 * goes stale after a login from another phone. Each test launches an activity, types into and
 * clicks its views, and then checks three things: the intent the activity started next, the text
 * shown on screen, and the shared preferences the app wrote. Robolectric only records started
 * intents, so each test launches the next screen itself from the recorded intent. SMS codes are
 * read back from the server's store rather than fixed, so a test has to wait until the server has
 * recorded one before typing it.
 */
package com.ralsanor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralsanor.ServerTestBase;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.retrofit.APIClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

public class LoginTest extends ServerTestBase {

    /**
     * Sets the text of the EditText with this id; the cast fails with ClassCastException if the id
     * names some other kind of view.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the visible text under the window's decor view, so one contains check covers error
     * labels and buttons anywhere in the layout.
     */
    private String screenText(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    @Test
    public void phoneLoginWithTheSmsCodeOpensMain() throws Exception {
        // The Continue click has to pass the number and the default country code 252 to the OTP
        // screen as extras; the test then launches that screen from the same intent.
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.etActivityMainNumber, "615000001");
        login.findViewById(R.id.mcvActivityMainContinue).performClick();
        Intent otpIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityOtpConfirm.class.getName(), otpIntent.getComponent().getClassName());
        assertEquals("615000001", otpIntent.getStringExtra("phone_number"));
        assertEquals("252", otpIntent.getStringExtra("country_code"));

        ActivityOtpConfirm otp = launch(ActivityOtpConfirm.class, otpIntent);
        // Only the launch of the OTP screen comes before this wait, so opening it is what gets a
        // code recorded; typing before the store has a code would type null.
        waitFor("the SMS code", () -> server.store().lastSmsCode("615000001") != null);
        type(otp, R.id.etActivityOtpConfirmCode, server.store().lastSmsCode("615000001"));
        otp.findViewById(R.id.mcvActivityOtpConfirmVerify).performClick();
        waitFor("main screen", () -> nextStarted(otp) != null);
        assertEquals(MainActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
        // A correct code stores student id 1001 for this number and sets loginSession to 1;
        // reading with default 0 means a missing key also fails the check.
        assertEquals("1001", prefs().getString("student_id", ""));
        assertEquals(1, prefs().getInt("loginSession", 0));
    }

    @Test
    public void numbersOfWrongLengthAreRefused() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Five digits make the error label visible while typing, before any click, and the click
        // then shows the enter_correct_phone_number text.
        type(login, R.id.etActivityMainNumber, "61500");
        assertEquals(View.VISIBLE, login.findViewById(R.id.tvActivityLoginError).getVisibility());
        login.findViewById(R.id.mcvActivityMainContinue).performClick();
        assertTrue(screenText(login).contains(login.getString(R.string.enter_correct_phone_number)));
        // Somalia (+252) takes nine digits only.
        type(login, R.id.etActivityMainNumber, "6150000011");
        // Ten digits are also refused, with a different message, and neither attempt may start
        // another activity.
        login.findViewById(R.id.mcvActivityMainContinue).performClick();
        assertTrue(screenText(login).contains("please start with 6XXXXXXXX"));
        assertNull(nextStarted(login));
    }

    @Test
    public void emptyOrWrongCodeIsRefused() throws Exception {
        // Launches the OTP screen directly with the extras the login screen would pass, using its
        // own number so its code is looked up separately.
        Intent intent = new Intent().putExtra("phone_number", "615000002").putExtra("country_code", "252");
        ActivityOtpConfirm otp = launch(ActivityOtpConfirm.class, intent);
        waitFor("the SMS code", () -> server.store().lastSmsCode("615000002") != null);
        // Clicking Verify while the code box is empty is refused on the spot with a prompt.
        otp.findViewById(R.id.mcvActivityOtpConfirmVerify).performClick();
        assertTrue(screenText(otp).contains("Please enter the code you received"));
        // Picks a code that is sure to differ from the real one: a real code of 1000 gives 1001,
        // and any other real code gives 1000.
        String wrong = server.store().lastSmsCode("615000002").equals("1000") ? "1001" : "1000";
        type(otp, R.id.etActivityOtpConfirmCode, wrong);
        otp.findViewById(R.id.mcvActivityOtpConfirmVerify).performClick();
        // The wrong code is checked by the server, so the refusal text arrives later; after it, no
        // screen is started and loginSession stays at 0.
        waitFor("the server's answer", () -> screenText(otp).contains("The verification code is not correct"));
        assertNull(nextStarted(otp));
        assertEquals(0, prefs().getInt("loginSession", 0));
    }

    /** Clicks the Google button and answers the sign-in screen as the host does, with an account for this email. */
    private LoginActivity signInWithGoogle(String email) throws Exception {
        // The sign-in intent is recorded rather than shown, and receiveResult hands the account
        // back to the activity. The id token has three dot-separated parts. The middle part
        // carries the name and email as URL-safe Base64 with no padding and no line wraps, which
        // is how a JWT payload is laid out. The expiration time is one hour ahead, in seconds.
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.mcvActivityMaingoogle).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        String claims = "{\"name\":\"Test User\",\"email\":\"" + email + "\"}";
        String idToken = "e30." + Base64.encodeToString(claims.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".sig";
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"1\",\"tokenId\":\"" + idToken + "\",\"email\":\"" + email
                + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"x\"}");
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        return login;
    }

    @Test
    public void googleSignInLogsInAndOpensMain() throws Exception {
        // A Google sign-in with this email ends on Main, with student id 1001 stored.
        LoginActivity login = signInWithGoogle("amina@example.com");
        waitFor("main screen", () -> nextStarted(login) != null);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("1001", prefs().getString("student_id", ""));
    }

    @Test
    public void googleSignInThatTheServerFailsHidesTheProgressAndSaysSo() throws Exception {
        // Makes the server answer phone_login with HTTP 500. The Google path must then show
        // network_error, leave Prograssbar.progressDialog null and start no screen.
        server.failWith("phone_login", 500);
        LoginActivity login = signInWithGoogle("amina@example.com");
        waitFor("the error", () -> screenText(login).contains(login.getString(R.string.network_error)));
        assertNull(Prograssbar.progressDialog);
        assertNull(nextStarted(login));
    }

    @Test
    public void deviceChangedAnswerOffersToDialTheAdmin() throws Exception {
        // This email gets an answer that the app shows as an alert titled device_change.
        LoginActivity login = signInWithGoogle("hodan@example.com");
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.device_change), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that anything the button click queued has run before the dial
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = nextStarted(login);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + login.getString(R.string.admin_phone_number), dial.getDataString());
        // Choosing to call the admin does not log the user in: loginSession stays at 0.
        assertEquals(0, prefs().getInt("loginSession", 0));
    }

    @Test
    public void flagSwitchesLanguageAndRecreates() {
        // Uses a controller rather than launch because a flag click recreates the activity, and
        // controller.get() then returns the new instance.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity english = controller.get();
        // The US flag switches to Somali ("so") and hides itself, and the Somalia flag switches
        // back to English. Each switch updates the saved preference and Locale.getDefault, and the
        // recreated screen's text is checked in that language.
        english.findViewById(R.id.civActivityLoginUs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("so", prefs().getString("user_choosen_language", ""));
        assertEquals("so", Locale.getDefault().getLanguage());
        LoginActivity somali = controller.get();
        assertTrue(somali != english);
        assertEquals(View.GONE, somali.findViewById(R.id.civActivityLoginUs).getVisibility());
        // The visible texts are joined with newlines in layout order, so this single check covers
        // the Continue and Google button labels together.
        assertTrue(screenText(somali).contains("Sii wad\nKu gal Google"));
        somali.findViewById(R.id.civActivityLoginSomalia).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", prefs().getString("user_choosen_language", ""));
        assertEquals("en", Locale.getDefault().getLanguage());
        assertTrue(screenText(controller.get()).contains("Continue\nSign in with Google"));
    }

    @Test
    public void sessionExpiredElsewhereLandsOnLoginWithBanner() throws Exception {
        // loginAs logs this phone in; the two raw API calls below then log the same number in as
        // device other-phone, which leaves the token held here stale.
        loginAs("615000001");
        // The same student logs in on another phone: this one's token goes stale.
        APIClient.getInterface().send_sms("615000001", "", "").execute();
        APIClient.getInterface().phone_login(server.store().lastSmsCode("615000001"), "615000001", "other-phone", "", "1.0",
                "Robolectric", "15", "1 GB", "1 GB", "", "", "phone", "").execute();
        // Opening Billing makes a server call with the stale token, and the answer to that call
        // leads the app to start LoginActivity.
        ActivityBilling billing = launch(ActivityBilling.class, new Intent().putExtra("isFromSettings", true));
        waitFor("login screen", () -> nextStarted(billing) != null);
        Intent next = nextStarted(billing);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen shows the session_expired banner and clears sessionexpired. The check
        // reads sessionexpired with default true and loginSession with default -1, so a missing
        // key fails either check. loginSession must be reset to 0.
        LoginActivity login = launch(LoginActivity.class, next);
        assertTrue(screenText(login).contains(login.getString(R.string.session_expired)));
        assertFalse(prefs().getBoolean("sessionexpired", true));
        assertEquals(0, prefs().getInt("loginSession", -1));
    }
}
