/*
 * Tests the Classes tab end to end: queued lessons are downloaded, encrypted and stored, then
 * played offline; downloads that fail or are removed leave nothing behind; entitlement and offline
 * rules decide what the tab shows. queueLesson logs in, gives the student course 11 and adds
 * lesson 1001 to the server's download queue; openClassesTab launches MainActivity, waits for the
 * invoices and opens the tab, which reads the queue and starts downloads through DownloadHelper's
 * shared active list. holdMedia and releaseMedia pause the stub server's media answers so tests
 * can act while downloads are in flight, and token and studentId, set by queueLesson, are needed
 * by every later direct server call.
 */
package com.ralsanor.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.ralsanor.Element.CourseDetails;
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Fragments.FragmentClasses;
import com.ralsanor.ServerTestBase;
import com.ralsanor.Utils.OnClearFromRecentService;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.Utils.encryption.EncryptedFileDataSourceFactory;
import com.ralsanor.Utils.encryption.EncryptionHelper;
import com.ralsanor.db.DBHelper;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.retrofit.APIClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

/** The Classes tab: the download queue, the offline lessons, the offline start. */
public class ClassesTest extends ServerTestBase {
    /**
     * Only set by queueLesson; serverQueue and the direct queue calls need it, so they work only
     * after that call.
     */
    private String token;
    private String studentId;

    /** Logs 615000001 in, buys course 11 for them and queues its lesson 1001 as the lesson screen does. */
    private String queueLesson() throws Exception {
        // DownloadHelper is a singleton the base class does not reset, so a previous test's
        // downloads are cleared here.
        DownloadHelper.getInstance().getActiveDownloadList().clear();
        studentId = loginAs("615000001").getString("studentID");
        server.store().grantCourse(studentId, 11);
        token = AppHelper.getInstance().getToken();
        // Adds lesson 1001 of course 11 to the server's queue; the returned result.id is also the
        // key of the download in DownloadHelper's active list.
        String body = APIClient.getInterface().saveDownloadQueue(token, studentId, "11", "111", "1001").execute().body().string();
        return new JSONObject(body).getJSONObject("result").getString("id");
    }

    private MainActivity openClassesTab() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        // The profile answer fills the invoices on the main looper; the tab is opened only once
        // course 11 counts as downloadable.
        waitFor("invoices from the profile", () -> AppHelper.getInstance().canWatchDownloadVideo("11"));
        main.findViewById(R.id.llActivityMainClassesLayout).performClick();
        return main;
    }

    private static View row(RecyclerView list, int position) {
        // Measures at exactly 720 × 1280 and lays out so the holder at the position exists;
        // without a layout findViewHolderForAdapterPosition has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void setOnline(boolean online, NetworkInfo connected) {
        // Passing null removes the active network; the broadcast lets receivers registered for
        // CONNECTIVITY_ACTION react at once.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online ? connected : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private JSONArray serverQueue() throws Exception {
        return new JSONObject(APIClient.getInterface().getDownloadQueueList(token, studentId).execute().body().string())
                .getJSONArray("result");
    }

    @Test
    public void queuedLessonDownloadsEncryptedAndPlaysOfflineFromTheCompletedList() throws Exception {
        queueLesson();
        MainActivity main = openClassesTab();
        DBHelper db = new DBHelper(app);
        // Done once the lesson row is in the database, the last step after the file is downloaded
        // and encrypted.
        waitFor("the lesson downloaded and stored", () -> db.isLessionExists(app, "11", "1001"));
        // A finished download leaves the queue kept in AppHelper.
        assertEquals(0, AppHelper.getInstance().downloadQueueList.length());
        assertEquals(1, db.getAllClasses("4").get(0).getLessionCount());

        // The connected NetworkInfo is kept before going offline, since once it is set to null it
        // cannot be read back.
        NetworkInfo connected = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        setOnline(false, connected);
        // Offline, the completed list is read from the database, not the server.
        main.findViewById(R.id.completeListBtn).performClick();
        RecyclerView classes = main.findViewById(R.id.rvFragmentClassesEnrolled);
        waitFor("the downloaded class", () -> classes.getAdapter().getItemCount() == 1);
        // The class row leads to the course list, which leads to the lesson list, which leads to
        // the player, each step reading only local data.
        row(classes, 0).findViewById(R.id.download_main_activity).performClick();

        Intent next = nextStarted(main);
        assertEquals(ActivityDownloadClassDetails.class.getName(), next.getComponent().getClassName());
        ActivityDownloadClassDetails courses = launch(ActivityDownloadClassDetails.class, next);
        RecyclerView courseList = courses.findViewById(R.id.recycler_downloads);
        waitFor("the downloaded course", () -> courseList.getAdapter().getItemCount() == 1);
        assertTrue(visibleText(row(courseList, 0)).contains("Mathematics"));
        row(courseList, 0).findViewById(R.id.llLinearLayoutWholeRow).performClick();

        next = nextStarted(courses);
        // The course row passes course_id 11 to the lesson list.
        assertEquals("11", next.getStringExtra("course_id"));
        DownloadedListActivity lessons = launch(DownloadedListActivity.class, next);
        RecyclerView lessonList = lessons.findViewById(R.id.downloadListview);
        waitFor("the downloaded lesson", () -> lessonList.getAdapter() != null && lessonList.getAdapter().getItemCount() == 1);
        assertTrue(visibleText(row(lessonList, 0)).contains("Prime numbers"));
        row(lessonList, 0).findViewById(R.id.llMainLayout).performClick();

        next = nextStarted(lessons);
        assertEquals(ActivityEnrolledLessonsDetails.class.getName(), next.getComponent().getClassName());
        ActivityEnrolledLessonsDetails player = launch(ActivityEnrolledLessonsDetails.class, next);
        SimpleExoPlayer exo = ((SimpleExoPlayerView) player.findViewById(R.id.simpleexoplayerview)).getPlayer();
        // The player must reach READY offline, reading the encrypted file from storage.
        waitFor("the offline player ready", () -> exo.getPlaybackState() == ExoPlayer.STATE_READY);

        byte[] media = media("v101.mp4");
        // The player's duration in ms is bytes × 1000 / 125,000, so for example a 250,000-byte
        // file gives 2,000 ms.
        assertEquals(media.length * 1000L / 125_000, exo.getDuration());
        // The stored file decrypts to exactly the bytes the stub server served.
        assertArrayEquals(media, decrypted("1001"));
    }

    private static byte[] media(String file) throws Exception {
        // Fetches the media straight from the stub server on port 8089, the port the base class
        // starts it on.
        try (InputStream in = new URL("http://127.0.0.1:8089/media/" + file).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The stored lesson of course 11, read with its stored key through the offline player's data source. */
    private byte[] decrypted(String lessonNo) throws Exception {
        // The stored row holds the key as a string and the encrypted file's name under
        // DownloadHelper's root directory.
        Map<String, Object> stored = new DBHelper(app).getLessionData(app, "11", lessonNo);
        // The stored string is turned back into a key and rewrapped as an AES key spec for the
        // data source.
        SecretKeySpec key = new SecretKeySpec(EncryptionHelper.convertStringToKey((String) stored.get("key")).getEncoded(), "AES");
        DataSource source = new EncryptedFileDataSourceFactory(EncryptionHelper.getInstance().getCipher(key), key,
                EncryptionHelper.getInstance().ivParameterSpec, null).createDataSource();
        source.open(new DataSpec(Uri.fromFile(new File(DownloadHelper.getRootDirPath(app), (String) stored.get("fileName"))), 0, C.LENGTH_UNSET));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        for (int n; (n = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT; ) {
            plain.write(buffer, 0, n);
        }
        return plain.toByteArray();
    }

    @Test
    public void twoLessonsFinishingTogetherBothPlayBackDecrypted() throws Exception {
        queueLesson();
        APIClient.getInterface().saveDownloadQueue(token, studentId, "11", "111", "1002").execute();
        // The two files' combined size tells the wait below when both have fully arrived.
        long size = media("v101.mp4").length + media("w1002").length;
        server.holdMedia();
        openClassesTab();
        Map<String, DownloadProgress> active = DownloadHelper.getInstance().getActiveDownloadList();
        // stepUntil runs main-looper tasks one at a time and stops as soon as both downloads are
        // in the active list, before either completion is handled.
        stepUntil("both downloads started", () -> active.size() == 2);
        // Both files arrive before the main thread hears of either, so the second is encrypted
        // while the first is still being saved.
        server.releaseMedia();
        // Both paths are only used for their summed length, so the map's iteration order does not
        // matter.
        File first = new File(((DownloadProgress) active.values().toArray()[0]).getMediaStorePath());
        File second = new File(((DownloadProgress) active.values().toArray()[1]).getMediaStorePath());
        // This wait does not run the main looper, so both files finish before the app handles
        // either.
        for (long deadline = System.currentTimeMillis() + 10_000; first.length() + second.length() < size && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(20);
        }
        // A short pause lets both downloads finish writing before the main looper runs their
        // completions back to back.
        Thread.sleep(300);
        DBHelper db = new DBHelper(app);
        waitFor("both lessons stored", () -> db.isLessionExists(app, "11", "1001") && db.isLessionExists(app, "11", "1002"));
        // Each lesson must decrypt with its own stored key, showing the two saves did not mix keys
        // or files.
        assertArrayEquals(media("v101.mp4"), decrypted("1001"));
        assertArrayEquals(media("w1002"), decrypted("1002"));
    }

    @Test
    public void aLessonThatCannotBeEncryptedOrStoredIsMarkedFailedAndLeavesNoFile() throws Exception {
        String first = queueLesson();
        String second = new JSONObject(APIClient.getInterface().saveDownloadQueue(token, studentId, "11", "111", "1002")
                .execute().body().string()).getJSONObject("result").getString("id");
        server.holdMedia();
        MainActivity main = openClassesTab();
        Map<String, DownloadProgress> active = DownloadHelper.getInstance().getActiveDownloadList();
        // Both downloads are started but their media is held, so the failure conditions can be set
        // up before any file arrives.
        stepUntil("both downloads started", () -> active.size() == 2);
        // The first lesson's encrypted file cannot be written; the course details that store the
        // second answer an error.
        File firstPlain = new File(active.get(first).getMediaStorePath());
        // A directory made at the encrypted file's path makes writing that file fail.
        assertTrue(encrypted(first).mkdirs());
        File secondEncrypted = encrypted(second);
        // The details request that storing the second lesson makes answers 500 instead.
        server.failWith("get_course_details", 500);
        server.releaseMedia();
        settle(2000);
        assertTrue(active.isEmpty());
        // The failed lesson's plain file is removed as well.
        assertFalse(firstPlain.exists());
        assertFalse(secondEncrypted.exists());
        // The server's queue shows the failure for the entry at index 1.
        assertEquals("failed", serverQueue().getJSONObject(1).getString("status"));

        // The network fails while the third lesson is stored.
        server.failWith("get_course_details", 0);
        String third = new JSONObject(APIClient.getInterface().saveDownloadQueue(token, studentId, "11", "112", "1003")
                .execute().body().string()).getJSONObject("result").getString("id");
        long size = media("p1003.mp4").length;
        // The in-progress list button reads the queue again and starts the new third download.
        main.findViewById(R.id.progressListBtn).performClick();
        stepUntil("the third download started", () -> active.containsKey(third));
        File thirdPlain = new File(active.get(third).getMediaStorePath());
        File thirdEncrypted = encrypted(third);
        // Waits off the main looper until the plain file is complete; stopping the server then
        // makes only the storing step fail.
        for (long deadline = System.currentTimeMillis() + 10_000; thirdPlain.length() < size && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(20);
        }
        server.stop();
        settle(2000);
        assertTrue(active.isEmpty());
        // After the network error no encrypted file of the third lesson remains.
        assertFalse(thirdEncrypted.exists());
    }

    /** The encrypted file of the download kept under this id, named as DownloadHelper names it. */
    private static File encrypted(String downloadId) {
        // Only valid while the download is in the active list; a missing id has no entry here.
        String plain = DownloadHelper.getInstance().getActiveDownloadList().get(downloadId).getMediaStorePath();
        // The name joins the MD5 of the plain file's path with the download id and the .qvd
        // extension, in the plain file's folder.
        return new File(new File(plain).getParent(), DownloadHelper.getMD5EncryptedString(plain) + downloadId + ".qvd");
    }

    @Test
    public void aQueueRefreshStartsNoLessonAlreadyStoredOrRemoved() throws Exception {
        String stored = queueLesson();
        MainActivity main = openClassesTab();
        DBHelper db = new DBHelper(app);
        waitFor("the lesson downloaded and stored", () -> db.isLessionExists(app, "11", "1001"));
        // The server still lists the stored lesson as waiting; 1002 is queued, and the student
        // removes it while its course is being fetched.
        APIClient.getInterface().updateDownloadStatus(token, studentId, "wait", stored).execute();
        APIClient.getInterface().saveDownloadQueue(token, studentId, "11", "111", "1002").execute();
        main.findViewById(R.id.progressListBtn).performClick();
        // Steps only until the queue answer is applied, before the course fetch for 1002
        // completes, so the removal happens while that fetch is pending.
        stepUntil("the queue answer", () -> AppHelper.getInstance().downloadQueueList.length() == 2);
        // Row 1 is lesson 1002, shown as Fractions.
        View removed = row(main.findViewById(R.id.rvFragmentClassesEnrolledCourses), 1);
        assertTrue(visibleText(removed).contains("Fractions"));
        removed.findViewById(R.id.deleteBtnLayout).performClick();
        settle(1500);
        // One stored lesson for course 11: the refresh did not download 1001 again, and the
        // removed 1002 was not stored.
        assertEquals(1, db.getAllLessionbyId("11").size());
        assertFalse(db.isLessionExists(app, "11", "1002"));
    }

    @Test
    public void removingAnInProgressRowCancelsItsDownloadAndDeletesItFromTheQueue() throws Exception {
        String queueId = queueLesson();
        MainActivity main = openClassesTab();
        // Steps until the download is registered, so the row is removed while its file is still in
        // flight.
        stepUntil("the download started", () -> DownloadHelper.getInstance().isDownloading(queueId));
        View queued = row(main.findViewById(R.id.rvFragmentClassesEnrolledCourses), 0);
        assertTrue(visibleText(queued).contains("Prime numbers"));

        queued.findViewById(R.id.deleteBtnLayout).performClick();
        // Removing the row cancels the download at once, before any network answer.
        assertFalse(DownloadHelper.getInstance().isDownloading(queueId));
        settle(1500);
        // After the delete reaches the server its queue is empty, and nothing was stored.
        assertEquals(0, serverQueue().length());
        assertFalse(new DBHelper(app).isLessionExists(app, "11", "1001"));
    }

    @Test
    public void removingTwoQueuedRowsInTurnRemovesBothFromTheQueue() throws Exception {
        queueLesson();
        APIClient.getInterface().saveDownloadQueue(token, studentId, "11", "111", "1002").execute();
        server.holdMedia();
        MainActivity main = openClassesTab();
        stepUntil("both downloads started", () -> DownloadHelper.getInstance().getActiveDownloadList().size() == 2);
        RecyclerView queue = main.findViewById(R.id.rvFragmentClassesEnrolledCourses);
        // After the first removal the list shifts, so the Fractions row is at position 0.
        row(queue, 0).findViewById(R.id.deleteBtnLayout).performClick();
        View left = row(queue, 0);
        assertTrue(visibleText(left).contains("Fractions"));
        left.findViewById(R.id.deleteBtnLayout).performClick();
        // Both removals empty AppHelper's queue before the held media is released.
        assertEquals(0, AppHelper.getInstance().downloadQueueList.length());
        server.releaseMedia();
        settle(1500);
    }

    @Test
    public void removingTheTaskCancelsTheDownloadsInProgress() throws Exception {
        queueLesson();
        APIClient.getInterface().saveDownloadQueue(token, studentId, "11", "111", "1002").execute();
        server.holdMedia();
        // The service is created and started so onTaskRemoved can stop it.
        OnClearFromRecentService service = Robolectric.buildService(OnClearFromRecentService.class).create().startCommand(0, 1).get();
        openClassesTab();
        Map<String, DownloadProgress> active = DownloadHelper.getInstance().getActiveDownloadList();
        stepUntil("both downloads started", () -> active.size() == 2);

        // Removing the app's task clears every active download and stops the service.
        service.onTaskRemoved(new Intent());
        assertTrue(active.isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Media released after the cancel must not lead to a stored lesson.
        server.releaseMedia();
        settle(1500);
        assertFalse(new DBHelper(app).isLessionExists(app, "11", "1001"));
    }

    @Test
    public void aCourseWithoutPlanOrPurchaseShowsTheTopUpPromptThenPayNow() throws Exception {
        loginAs("615000001");
        // The plan ended in the past and only course 12 is bought, so locally stored course 11 is
        // not covered.
        AppHelper.getInstance().saveInvoiceData(new JSONObject("{\"plan_end_date\":\"2020-01-01 00:00:00\",\"course_ids\":[12]}"));
        CourseDetails course = new CourseDetails();
        course.setId("11");
        course.setClassId("4");
        course.setCourseName("Mathematics");
        // The class and course exist only in the local database, with no download.
        new DBHelper(app).createClasses(course);

        ActivityDownloadClassDetails courses = launch(ActivityDownloadClassDetails.class, new Intent().putExtra("classID", "4"));
        RecyclerView courseList = courses.findViewById(R.id.recycler_downloads);
        waitFor("the downloaded course", () -> courseList.getAdapter().getItemCount() == 1);
        row(courseList, 0).findViewById(R.id.llLinearLayoutWholeRow).performClick();
        // The top-up text is shown in the window right after the click.
        assertTrue(visibleText(courses.getWindow().getDecorView()).contains(app.getString(R.string.you_need_to_topup)));
        // Three seconds on the main looper's clock run the delayed task that opens the payment
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ActivityPayNow.class.getName(), nextStarted(courses).getComponent().getClassName());
    }

    @Test
    public void deletingTheLastLessonDeletesItsFileAndTheCourse() throws Exception {
        loginAs("615000001");
        DBHelper db = new DBHelper(app);
        CourseDetails course = new CourseDetails();
        course.setId("11");
        course.setClassId("4");
        db.createClasses(course);
        ElementLessons lesson = new ElementLessons("11", "1001");
        lesson.setGroupSectionID("Chapter 1: Numbers");
        lesson.setTitle("Prime numbers");
        // A duration of 3725 seconds is shown as "62 : 05": 3725 = 62 × 60 + 5.
        lesson.setDuration("3725");
        lesson.setProgressStatus("Active");
        File file = new File(DownloadHelper.getRootDirPath(app), "lesson.qvd");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // The lesson is stored with the file name of an empty file created in the download root,
        // so its removal can be checked.
        db.createLession(lesson, "lesson.qvd", "");

        DownloadedListActivity lessons = launch(DownloadedListActivity.class, new Intent().putExtra("course_id", "11"));
        RecyclerView lessonList = lessons.findViewById(R.id.downloadListview);
        waitFor("the downloaded lesson", () -> lessonList.getAdapter() != null && lessonList.getAdapter().getItemCount() == 1);
        assertTrue(visibleText(row(lessonList, 0)).contains("62 : 05"));
        row(lessonList, 0).findViewById(R.id.downloadLayoutView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming deletes the file, the lesson row and, since it was the course's last lesson,
        // the course.
        assertFalse(file.exists());
        assertTrue(db.getAllLessionbyId("11").isEmpty());
        assertFalse(db.isClassExists("11"));
    }

    @Test
    public void offlineStartShowsOnlyClassesAndTheExpiredSessionAlert() throws Exception {
        loginAs("615000001");
        // An offline time eight days old puts the offline session past the week before the launch.
        prefs().edit().putLong("offline_time", System.currentTimeMillis() - 8 * 24 * 3600_000L).commit();
        // No active network from the start, so MainActivity starts offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        MainActivity main = launch(MainActivity.class, new Intent());
        settle(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flActivityMain) instanceof FragmentClasses);
        // Offline the tab bar is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
        assertTrue(visibleText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains("You have to enroll to watch courses"));
        // The watch tab click does not leave the Classes fragment while offline.
        main.findViewById(R.id.llActivityMainWatchLayout).performClick();
        settle(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flActivityMain) instanceof FragmentClasses);
    }

    @Test
    public void losingTheNetworkSwitchesToClassesAndStartsTheOfflineCount() throws Exception {
        loginAs("615000001");
        MainActivity main = launch(MainActivity.class, new Intent());
        settle(300);
        // Online at launch, the start screen is not the Classes fragment.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.flActivityMain) instanceof FragmentClasses);

        setOnline(false, null);
        settle(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flActivityMain) instanceof FragmentClasses);
        // Losing the network records the time from which the offline week is counted.
        assertTrue(prefs().contains("offline_time"));
    }

    @Test
    public void leavingWhileTheOfflineListIsReadDoesNotCrash() throws Exception {
        loginAs("615000001");
        // The controller is kept so the activity can be paused, stopped and destroyed below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        controller.get().findViewById(R.id.llActivityMainClassesLayout).performClick();
        settle(500);
        TextView label = controller.get().findViewById(R.id.defaultLabel);
        controller.get().findViewById(R.id.completeListBtn).performClick();
        // the database is read on its own thread; the user leaves before its answer is shown
        long deadline = System.currentTimeMillis() + 5_000;
        // Waits until the background database read has posted its answer to the main looper,
        // without running it yet.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        // The activity is destroyed before the posted answer runs; settle then runs it against the
        // destroyed screen.
        controller.pause().stop().destroy();
        settle(300);
        // The label, read before leaving, shows the no-offline-courses text.
        assertEquals(app.getString(R.string.no_offline_courses), label.getText().toString());
    }
}
