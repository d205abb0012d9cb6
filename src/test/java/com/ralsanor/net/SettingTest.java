/*
 * Tests the settings tab of MainActivity and the screens it leads to: profile editing with class,
 * city and photo choices, notifications, logout, account deletion and the language switch, all
 * against the test server. Tests begin with loginAs or start, drive views, dialogs and raw touch
 * events through Robolectric, and confirm the results on screen and through direct API calls such
 * as get_profile and get_notification. The edit-profile tests call start first, so the base data
 * is stored before the class and city pickers open. Server failures are switched on with failWith
 * and switched off again by passing 0.
 */
package com.ralsanor.net;

import static com.ralsanor.net.PayTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.ServerTestBase;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.retrofit.APIClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

public class SettingTest extends ServerTestBase {

    /** Logs in and opens Main, whose Watch tab stores the base data (departments, classes, cities). */
    void start(String phone) throws Exception {
        // Launches Main and waits until basic_info in the preferences contains dep_list, which the
        // tests take as the sign that the base data is stored.
        loginAs(phone);
        launch(MainActivity.class, new Intent());
        waitFor("base data", () -> prefs().getString("basic_info", "").contains("dep_list"));
    }

    RecyclerView settingRows(MainActivity main) throws Exception {
        // Clicks the settings tab and lets the fragment switch settle, then waits for exactly six
        // rows: Edit profile, Notifications, Billing, Language, Logout and Delete account.
        main.findViewById(R.id.llActivityMainSettingLayout).performClick();
        settle(100);
        RecyclerView rows = main.findViewById(R.id.rvFragmentSetting);
        waitFor("rows", () -> rows.getChildCount() == 6);
        return rows;
    }

    JSONObject profile(String token) throws Exception {
        // Unlike PayTest.profile, returns the whole response so callers can read status as well as
        // result. It takes the token as a parameter so a token that was later invalidated can
        // still be used.
        return new JSONObject(APIClient.getInterface().get_profile(token, "1001", "", "").execute().body().string());
    }

    String screen(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    void pick(String title, String choice) throws Exception {
        // Works on the most recent dialog, first checking that its text contains the title. settle
        // gives the rvDialogSelect list time to lay out its rows, then the choice is tapped and OK
        // confirms it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(dialog.getWindow().getDecorView()).contains(title));
        RecyclerView rows = dialog.findViewById(R.id.rvDialogSelect);
        settle(100);
        tapRow(rows, choice);
        dialog.findViewById(R.id.tvDialogSelectOk).performClick();
    }

    ActivityEditProfile editProfile() throws Exception {
        // A non-empty full name field means the profile has arrived from the server and filled the
        // form.
        ActivityEditProfile edit = launch(ActivityEditProfile.class, new Intent());
        waitFor("profile", () -> ((TextView) edit.findViewById(R.id.txtFullName)).getText().length() > 0);
        return edit;
    }

    @Test
    public void settingTabOpensProfileNotificationsBillingAndSwitchesLanguage() throws Exception {
        loginAs("615000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView rows = settingRows(main);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The started intents were drained just above, so each getNextStartedActivity call here
        // returns the intent started by the last row tap.
        tapRow(rows, "Edit profile");
        assertEquals(ActivityEditProfile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapRow(rows, "Notifications");
        assertEquals(ActivityNotifications.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapRow(rows, "Billing");
        Intent billing = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityBilling.class.getName(), billing.getComponent().getClassName());
        assertTrue(billing.getBooleanExtra("isFromSettings", false));
        // Language toggles between English and Somali and recreates Main, so the rows are fetched
        // again from controller.get(). The text is read from the list's parent so that the title
        // is included in the startsWith check.
        tapRow(rows, "Language");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("so", prefs().getString("user_choosen_language", ""));
        rows = settingRows(controller.get());
        assertTrue(visibleText((View) rows.getParent()).startsWith("Dejinta\nBeddel xogtaada\nOgeysiisyada\nBiilasha\nLuqadda\nKa bax\nTirtir akoonka"));
        tapRow(rows, "Luqadda");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", prefs().getString("user_choosen_language", ""));
        // Tapping Luqadda switches back to English, checked the same way from the recreated
        // instance.
        assertTrue(visibleText((View) settingRows(controller.get()).getParent()).startsWith("Settings\nEdit profile\nNotifications"));
    }

    @Test
    public void logoutAfterConfirmingClearsSessionAndDownloads() throws Exception {
        loginAs("615000001");
        // Puts an empty .qvd file under the download root directory so the test can later see
        // whether logout removed it.
        File video = new File(DownloadHelper.getRootDirPath(app), "lesson.qvd");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        MainActivity main = launch(MainActivity.class, new Intent());
        tapRow(settingRows(main), "Logout");
        // Confirms the logout alert; afterwards user_data must be gone from the preferences and
        // the file must no longer exist.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("login", () -> nextStarted(main) != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(prefs().contains("user_data"));
        assertFalse(video.exists());
    }

    @Test
    public void deleteAccountRemovesItOnTheServerAndLogsOut() throws Exception {
        // Keeps the token from before the deletion so the server can still be queried afterwards,
        // where get_profile must return status -10.
        String token = loginAs("615000001").getString("token");
        MainActivity main = launch(MainActivity.class, new Intent());
        tapRow(settingRows(main), "Delete account");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("login", () -> nextStarted(main) != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(-10, profile(token).getInt("status"));
    }

    @Test
    public void editProfileShowsItThenSavesNameClassCityAndSchool() throws Exception {
        start("615000001");
        ActivityEditProfile edit = editProfile();
        String shown = screen(edit);
        // The assertion message is the whole screen text, so a failure shows what was displayed.
        // The name field must not be focusable until the edit button is clicked.
        assertTrue(shown, shown.contains("Amina Yusuf") && shown.contains("Secondary") && shown.contains("Form 4") && shown.contains("Mogadishu"));
        assertFalse(edit.findViewById(R.id.txtFullName).isFocusable());

        // Enters edit mode, changes the name and school, picks Form 3 and Garowe, and saves; the
        // server must then hold classId 3 and city_id 3.
        edit.findViewById(R.id.tvEditProfileEditText).performClick();
        ((EditText) edit.findViewById(R.id.txtFullName)).setText("Amina Y. Warsame");
        ((EditText) edit.findViewById(R.id.schoolName)).setText("Banadir School");
        edit.findViewById(R.id.txtSelectClass).performClick();
        pick("class", "Form 3");
        edit.findViewById(R.id.cityLayout).performClick();
        pick("city", "Garowe");
        edit.findViewById(R.id.btnActivityEditProfileSave).performClick();
        waitFor("saved", () -> screen(edit).contains("Profile updated"));

        JSONObject saved = profile(AppHelper.getInstance().getToken()).getJSONObject("result");
        assertEquals("Amina Y. Warsame", saved.getString("fullName"));
        assertEquals(3, saved.getInt("classId"));
        assertEquals(3, saved.getInt("city_id"));
        assertEquals("Banadir School", saved.getString("school_name"));
    }

    @Test
    public void withoutACitySavingIsRefused() throws Exception {
        JSONObject user = loginAs("615000001");
        // Updates the profile directly through the API before the app loads it; the screen then
        // shows the "Choose your city" prompt.
        APIClient.getInterface().update_profile("0", "", user.getString("token"), "Amina Yusuf", "", "1", "4", "1001", "").execute();
        start("615000001");
        ActivityEditProfile edit = editProfile();
        assertTrue(screen(edit).contains("Choose your city"));
        edit.findViewById(R.id.tvEditProfileEditText).performClick();
        ((EditText) edit.findViewById(R.id.txtFullName)).setText("Someone Else");
        // Saving without a city shows Error!!. settle(300) leaves time for any request, and the
        // server still holding the old name shows that none was sent.
        edit.findViewById(R.id.btnActivityEditProfileSave).performClick();
        settle(300);
        assertTrue(screen(edit).contains("Error!!"));
        assertEquals("Amina Yusuf", profile(AppHelper.getInstance().getToken()).getJSONObject("result").getString("fullName"));
    }

    /** Taps the photo of the profile in edit mode and picks a PNG by the chooser's item (0 camera, 1 gallery); returns it. */
    File pickPhoto(ActivityEditProfile edit, int item) throws Exception {
        // Grants CAMERA so the camera choice can go ahead. Item 0 is the camera: the app's
        // EXTRA_OUTPUT uri names the file, the test writes it under the external Pictures
        // directory, and the result carries no data intent. Item 1 is the gallery: the file is
        // me.png in the files directory and is returned as the result's data uri.
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        edit.findViewById(R.id.civFragmentSettingUserImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
        File photo = new File(app.getFilesDir(), "me.png");
        if (item == 0) {
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        }
        try (OutputStream out = new FileOutputStream(photo)) {
            // Writes a real 400 by 300 PNG so the app has an image it can decode and compress.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(Uri.fromFile(photo)));
        return photo;
    }

    /** Picks a photo by the chooser's item (0 camera, 1 gallery), saves, and returns the file that was sent. */
    File savePhoto(int item) throws Exception {
        start("615000001");
        ActivityEditProfile edit = editProfile();
        edit.findViewById(R.id.tvEditProfileEditText).performClick();
        File photo = pickPhoto(edit, item);
        edit.findViewById(R.id.btnActivityEditProfileSave).performClick();
        waitFor("saved", () -> screen(edit).contains("Profile updated"));
        String image = profile(AppHelper.getInstance().getToken()).getJSONObject("result").getString("image");
        // The server's image name ends with the uploaded file's name after its last dash, and the
        // file with that name is read from the cache directory.
        File sent = new File(app.getCacheDir(), image.substring(image.lastIndexOf('-') + 1));
        byte[] bytes = Files.readAllBytes(sent.toPath());
        // Reads the first two bytes little-endian, with byte 0 as the low half and byte 1 shifted
        // left by 8 as the high half. It compares them with the signatures that the messages name:
        // the sent file must be JPEG and the picked file must still be PNG.
        assertEquals("compressed to JPEG", 0xD8FF, (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8);
        bytes = Files.readAllBytes(photo.toPath());
        assertEquals("the picked photo kept as PNG", 0x5089, (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8);
        return sent;
    }

    @Test
    public void aPhotoFromTheGalleryIsCompressedUploadedThenSetOnTheProfile() throws Exception {
        // Gallery: the sent file keeps the picked name me.png.
        assertEquals("me.png", savePhoto(1).getName());
    }

    @Test
    public void aPhotoFromTheCameraIsCompressedUploadedThenSetOnTheProfile() throws Exception {
        // Camera: the sent file keeps the name the app chose for EXTRA_OUTPUT, which starts with
        // IMG_.
        assertTrue(savePhoto(0).getName().startsWith("IMG_"));
    }

    @Test
    public void editProfileErrorsHideTheProgressAndAnUnreadablePhotoIsNotSent() throws Exception {
        start("615000001");
        // Three failures must each clear Prograssbar.progressDialog: a failed get_profile load, a
        // failed update_profile save (which also shows network_error), and a failed media_upload.
        server.failWith("get_profile", 500);
        launch(ActivityEditProfile.class, new Intent());
        waitFor("the progress hidden", () -> Prograssbar.progressDialog == null);
        server.failWith("get_profile", 0);
        ActivityEditProfile edit = editProfile();
        edit.findViewById(R.id.tvEditProfileEditText).performClick();
        server.failWith("update_profile", 500);
        edit.findViewById(R.id.btnActivityEditProfileSave).performClick();
        waitFor("the error", () -> screen(edit).contains(edit.getString(R.string.network_error)));
        assertNull(Prograssbar.progressDialog);

        // The first save after picking a photo still has update_profile failing; the second save
        // also fails the upload.
        File photo = pickPhoto(edit, 1);
        edit.findViewById(R.id.btnActivityEditProfileSave).performClick();
        waitFor("the progress hidden after the upload", () -> Prograssbar.progressDialog == null);
        server.failWith("media_upload", 500);
        edit.findViewById(R.id.btnActivityEditProfileSave).performClick();
        waitFor("the progress hidden after the failed upload", () -> Prograssbar.progressDialog == null);

        server.failWith("media_upload", 0);
        server.failWith("update_profile", 0);
        // With the picked file deleted and both calls working again, a save must not send an
        // image, so the server's image stays empty.
        photo.delete();
        edit.findViewById(R.id.btnActivityEditProfileSave).performClick();
        settle(300);
        assertEquals("", profile(AppHelper.getInstance().getToken()).getJSONObject("result").getString("image"));
    }

    @Test
    public void aStaleSessionOnSaveLogsOut() throws Exception {
        start("615000001");
        ActivityEditProfile edit = editProfile();
        // Logging the number in again as device other makes the edit screen's token stale. Saving
        // must then start LoginActivity and set sessionexpired to true; the check reads it with
        // default false, so a missing key fails.
        APIClient.getInterface().send_sms("615000001", "", "").execute();
        APIClient.getInterface().phone_login(server.store().lastSmsCode("615000001"), "615000001", "other", "", "1.0",
                "Robolectric", "15", "1 GB", "1 GB", "", "", "phone", "").execute();
        edit.findViewById(R.id.tvEditProfileEditText).performClick();
        edit.findViewById(R.id.btnActivityEditProfileSave).performClick();
        waitFor("login", () -> nextStarted(edit) != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
        assertTrue(prefs().getBoolean("sessionexpired", false));
    }

    ActivityNotifications notifications() throws Exception {
        // The server holds two notifications for this student, so two rows mean the list has
        // loaded.
        loginAs("615000001");
        ActivityNotifications screen = launch(ActivityNotifications.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.rvActivityNotificationList);
        waitFor("notifications", () -> list.getChildCount() == 2);
        return screen;
    }

    JSONArray serverNotifications() throws Exception {
        // Reads the notifications directly from the server with the current token, for checking
        // read_flag values and deletions.
        return new JSONObject(APIClient.getInterface().get_notification(AppHelper.getInstance().getToken(), "1001")
                .execute().body().string()).getJSONArray("result");
    }

    @Test
    public void openingANotificationShowsItAndMarksItRead() throws Exception {
        ActivityNotifications screen = notifications();
        RecyclerView list = screen.findViewById(R.id.rvActivityNotificationList);
        // The first row shows the unread mark. Tapping Welcome opens its text in a dialog, and the
        // mark must be gone once the list rebinds with both rows. The server's read_flag values
        // are then compared entry by entry.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ivElementNotificationStatus).getVisibility());
        tapRow(list, "Welcome");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(dialog.getWindow().getDecorView()).contains("Thank you for joining"));
        waitFor("read", () -> list.getChildCount() == 2
                && list.getChildAt(0).findViewById(R.id.ivElementNotificationStatus).getVisibility() == View.GONE);
        assertEquals(0, serverNotifications().getJSONObject(0).getInt("read_flag"));
        assertEquals(1, serverNotifications().getJSONObject(1).getInt("read_flag"));
    }

    void touch(View root, int action, float x, float y) {
        // Builds one touch event at window coordinates, dispatches it through the decor view,
        // recycles it, and advances the main looper by 20 ms so the views process it before the
        // next event.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void notificationsThatFailToLoadStopTheShimmerAndSaySo() throws Exception {
        loginAs("615000001");
        // A 500 from get_notification must hide the shimmer, show network_error and show the
        // empty-list layout.
        server.failWith("get_notification", 500);
        ActivityNotifications screen = launch(ActivityNotifications.class, new Intent());
        waitFor("the error", () -> screen(screen).contains(screen.getString(R.string.network_error)));
        assertEquals(View.GONE, screen.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llActivityNotificationNoNotification).getVisibility());
        // After server.stop, with nothing answering at all, the shimmer must still disappear.
        server.stop();
        ActivityNotifications offline = launch(ActivityNotifications.class, new Intent());
        waitFor("the shimmer gone", () -> offline.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE);
    }

    @Test
    public void swipingANotificationAndTappingDeleteDeletesIt() throws Exception {
        ActivityNotifications screen = notifications();
        RecyclerView list = screen.findViewById(R.id.rvActivityNotificationList);
        View root = screen.getWindow().getDecorView();
        View row = list.getChildAt(0);
        // Swipe left: press 5 px inside the row's right edge, move in 20 px steps starting 25 px
        // from the right, and release 5 px inside the left edge. For a 1080 px row the moves land
        // at 1055, 1035, and so on down to 15, which is 53 moves. After a second of idling, the
        // list is drawn once onto a bitmap canvas, which runs one drawing pass over its rows.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        touch(root, MotionEvent.ACTION_DOWN, at[0] + row.getWidth() - 5, y);
        for (int x = row.getWidth() - 25; x > 0; x -= 20) {
            touch(root, MotionEvent.ACTION_MOVE, at[0] + x, y);
        }
        touch(root, MotionEvent.ACTION_UP, at[0] + 5, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));

        // Tapping 10 px inside the right edge of the swiped row must delete it: the adapter drops
        // to one item and the screen shows "Notification deleted". The server keeps only New
        // lesson, whose dialog still opens with its text.
        touch(root, MotionEvent.ACTION_DOWN, at[0] + row.getWidth() - 10, y);
        touch(root, MotionEvent.ACTION_UP, at[0] + row.getWidth() - 10, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("deleted", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(screen(screen).contains("Notification deleted"));
        JSONArray left = serverNotifications();
        assertEquals(1, left.length());
        assertEquals("New lesson", left.getJSONObject(0).getString("title"));
        tapRow(list, "New lesson");
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Newton's laws"));
    }
}
