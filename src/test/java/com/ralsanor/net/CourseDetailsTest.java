/*
 * Drives the enrolled course screen and the lesson screens it opens under Robolectric, with the
 * stub server and the helpers from CourseTestBase. The tests cover chapters expanding and
 * collapsing, status tints from saved progress, lesson downloads through the server queue into the
 * local database and file store, playback in the lesson and full screen players, cancellation, PDF
 * lessons, and HTTP errors. Most tests first grant student 1001 a plan through the store, then
 * open Mathematics through openMathematics. The private helpers read state back: ready checks a
 * player, icon and tint decode row visuals into resource ids, and adViews and queueStatus query
 * the stub server.
 */
package com.ralsanor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import static org.robolectric.Shadows.shadowOf;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ralsanor.db.DBHelper;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.Utils.encryption.DownloadHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Uses the student, the server and the row and waiting helpers supplied by CourseTestBase.
 */
public class CourseDetailsTest extends CourseTestBase {

    /**
     * Taps Mathematics in the enrolled courses list, checks that the course screen is the target,
     * and waits until a chapter row appears, which means the chapter list has loaded.
     */
    private ActivityCourseDetails openMathematics() throws Exception {
        Intent intent = tapCourse(R.id.rvFragmentWatchEnrolledCourses, "Mathematics");
        assertEquals(ActivityCourseDetails.class.getName(), intent.getComponent().getClassName());
        ActivityCourseDetails details = launch(ActivityCourseDetails.class, intent);
        waitUntil("chapters", () -> row(details.findViewById(R.id.rvActivityEnrolledCDList), "Chapter 2: Algebra") != null);
        return details;
    }

    /**
     * Chapter and lesson rows share this one list, and rows are looked up again each time because
     * expanding or collapsing rebinds them.
     */
    private View lessons(ActivityCourseDetails details) {
        return details.findViewById(R.id.rvActivityEnrolledCDList);
    }

    @Test
    public void courseShowsChaptersThatExpandAndCollapseWithLessonStatusAndOpensALesson() throws Exception {
        server.store().grantPlan("1001", 30);
        String token = student.getString("token");
        // Saves progress before the screen opens so the rows can show it: lesson 1001 as Watched,
        // and lesson 1002 as Watching at "40".
        APIClient.getInterface().save_lesson_progress(token, "1001", "11", "1001", "Watched", "0").execute();
        APIClient.getInterface().save_lesson_progress(token, "1001", "11", "1002", "Watching", "40").execute();
        ActivityCourseDetails details = openMathematics();
        String shown = text(details);
        assertTrue(shown, shown.contains("Mathematics") && shown.contains("Ahmed Noor") && shown.contains("Chapter 1: Numbers"));
        // Lesson rows exist only once their chapter is expanded.
        assertFalse(shown.contains("Prime numbers"));

        row(lessons(details), "Chapter 1: Numbers").performClick();
        waitUntil("lessons", () -> row(lessons(details), "Prime numbers") != null);
        assertEquals(R.color.watched, tint(row(lessons(details), "Prime numbers")));
        assertEquals(R.color.watching, tint(row(lessons(details), "Fractions and decimals")));
        row(lessons(details), "Chapter 2: Algebra").performClick();
        waitUntil("chapter 2", () -> row(lessons(details), "Linear equations") != null);
        // No progress was saved for this lesson, so its status uses the active colour.
        assertEquals(R.color.active, tint(row(lessons(details), "Linear equations")));
        // A lesson of an hour or more shows all its minutes.
        assertTrue(visibleText(row(lessons(details), "Linear equations")).contains("62 : 05"));

        // Tapping an expanded chapter again removes its lesson rows.
        row(lessons(details), "Chapter 1: Numbers").performClick();
        waitUntil("collapsed", () -> row(lessons(details), "Prime numbers") == null);

        // Opening a lesson passes its data through the AppHelper singleton as well as the intent,
        // so the test reads the lesson number and live lesson title there.
        row(lessons(details), "Linear equations").findViewById(R.id.llMainLayout).performClick();
        Intent lesson = nextStarted(details);
        assertEquals(ActivityEnrolledLessonsDetails.class.getName(), lesson.getComponent().getClassName());
        assertEquals("1003", AppHelper.getInstance().elementLessons.getLessonNo());
        assertEquals("Live revision", AppHelper.getInstance().liveLesson.getTitle());
    }

    /**
     * Both checks are needed: the duration is only known once the media is prepared, and the 3000
     * ms value ties it to the test media.
     */
    private static boolean ready(android.app.Activity screen) {
        SimpleExoPlayer player = ((SimpleExoPlayerView) screen.findViewById(R.id.simpleexoplayerview)).getPlayer();
        return player != null && player.getDuration() == 3000 && player.getPlaybackState() == ExoPlayer.STATE_READY;
    }

    /**
     * Robolectric records which drawable resource an image was made from, so rows are compared by
     * resource id rather than by pixels.
     */
    private static int icon(View row) {
        return org.robolectric.Shadows.shadowOf(((ImageView) row.findViewById(R.id.action_btn)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Maps the status image's tint colour back to one of three colour resources, checked in a
     * fixed order so the first match wins. It returns 0 when none match, so asserts then fail on a
     * plain id mismatch.
     */
    private int tint(View row) {
        ImageView status = row.findViewById(R.id.ivElementEnrollDetailsWatchedStatus);
        int color = ImageViewCompat.getImageTintList(status).getDefaultColor();
        for (int id : new int[]{R.color.watched, R.color.watching, R.color.active}) {
            if (app.getColor(id) == color) {
                return id;
            }
        }
        return 0;
    }

    /**
     * Downloads Prime numbers from its row and waits until it is stored (its row and its file) and the row shows the
     * delete icon; returns the question that was answered yes.
     */
    private String downloadPrimeNumbers(ActivityCourseDetails details) throws Exception {
        // The download area asks for confirmation first; answerYes accepts it and returns the
        // question text.
        row(lessons(details), "Prime numbers").findViewById(R.id.downloadLayoutView).performClick();
        String question = answerYes();
        // Waits on the database helper, which reports the lesson as stored only once both its row
        // and its file are present.
        waitUntil("stored lesson and its file", () -> new DBHelper(app).isLessionExists(app, "11", "1001"));
        waitUntil("delete icon", () -> icon(row(lessons(details), "Prime numbers")) == R.drawable.delete);
        return question;
    }

    @Test
    public void lessonDownloadIsQueuedDownloadedEncryptedStoredAndDeleted() throws Exception {
        server.store().grantPlan("1001", 30);
        ActivityCourseDetails details = openMathematics();
        row(lessons(details), "Chapter 1: Numbers").performClick();
        waitUntil("lessons", () -> row(lessons(details), "Prime numbers") != null);
        assertEquals(app.getString(R.string.download_permission), downloadPrimeNumbers(details));
        // A finished download is reported back to the server queue as "completed".
        assertEquals("completed", queueStatus("1001"));

        row(lessons(details), "Prime numbers").findViewById(R.id.llMainLayout).performClick();
        ActivityEnrolledLessonsDetails lesson = launch(ActivityEnrolledLessonsDetails.class, nextStarted(details));
        // The stored copy has to be decrypted before the player can reach the ready state.
        waitUntil("decrypted lesson", () -> ready(lesson));
        lesson.findViewById(R.id.exo_fullscreen_button).performClick();
        VimeoFullScreenActivity full = launch(VimeoFullScreenActivity.class, nextStarted(lesson));
        waitUntil("full screen plays the file", () -> ready(full));
        waitUntil("start ad", () -> full.findViewById(R.id.imageAdView).getVisibility() == View.VISIBLE);
        // Back from full screen returns the playback position as a result extra, here 1000.
        full.onBackPressed();
        assertEquals(1000, shadowOf(full).getResultIntent().getLongExtra("RESULT_STATE_VIDEO_PLAY_AT", 0));
        lesson.finish();
        details.finish();

        // A fresh screen still shows the delete icon, which shows the state is read from storage
        // and not kept in memory.
        ActivityCourseDetails again = openMathematics();
        row(lessons(again), "Chapter 1: Numbers").performClick();
        waitUntil("lessons", () -> row(lessons(again), "Prime numbers") != null);
        assertEquals(R.drawable.delete, icon(row(lessons(again), "Prime numbers")));
        DBHelper db = new DBHelper(app);
        assertEquals(1, db.getAllLessionbyId("11").size());
        // On a downloaded row the same area asks to delete instead, and yes removes the stored
        // lesson.
        row(lessons(again), "Prime numbers").findViewById(R.id.downloadLayoutView).performClick();
        assertEquals(app.getString(R.string.video_delete_permission), answerYes());
        assertNull(db.getLessionData(app, "11", "1001"));
    }

    @Test
    public void aRunningLessonDownloadIsCancelledFromItsRowAndNothingIsKept() throws Exception {
        server.store().grantPlan("1001", 30);
        ActivityCourseDetails details = openMathematics();
        row(lessons(details), "Chapter 1: Numbers").performClick();
        waitUntil("lessons", () -> row(lessons(details), "Prime numbers") != null);
        // Holding the media responses keeps the download running, so the second tap lands while it
        // is still active.
        server.holdMedia();
        row(lessons(details), "Prime numbers").findViewById(R.id.downloadLayoutView).performClick();
        answerYes();
        stepUntil("the download started", () -> !DownloadHelper.getInstance().getActiveDownloadList().isEmpty());

        // Tapping the row again cancels the download; the media is then released so the held
        // response can end.
        row(lessons(details), "Prime numbers").findViewById(R.id.downloadLayoutView).performClick();
        server.releaseMedia();
        assertEquals(app.getString(R.string.cancel_download), ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadHelper.getInstance().getActiveDownloadList().isEmpty());
        waitUntil("download icon", () -> icon(row(lessons(details), "Prime numbers")) == R.drawable.ic_download);
        assertEquals(View.GONE, row(lessons(details), "Prime numbers").findViewById(R.id.downloadProgress).getVisibility());
        // After settling, the queue entry is marked "failed", with no database row and no file
        // left in the download folder.
        settle(500);
        assertEquals("failed", queueStatus("1001"));
        assertNull(new DBHelper(app).getLessionData(app, "11", "1001"));
        assertEquals(0, new java.io.File(DownloadHelper.getRootDirPath(app)).listFiles(java.io.File::isFile).length);
    }

    @Test
    public void pdfLessonIsDownloadedThenOpensInAPdfViewer() throws Exception {
        server.store().grantPlan("1001", 30);
        ActivityCourseDetails details = openMathematics();
        row(lessons(details), "Chapter 2: Algebra").performClick();
        waitUntil("pdf lesson", () -> row(lessons(details), "Algebra summary notes") != null);
        // As on a device, the public Downloads folder lies under external storage (the provider's root).
        java.io.File downloads = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // The first tap downloads the PDF into Downloads under its title; the second, once the
        // file exists, opens it with a view intent of type application/pdf.
        row(lessons(details), "Algebra summary notes").findViewById(R.id.llMainLayout).performClick();
        java.io.File pdf = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "Algebra summary notes.pdf");
        waitUntil("downloaded pdf", pdf::exists);
        idle(100);
        row(lessons(details), "Algebra summary notes").findViewById(R.id.llMainLayout).performClick();
        Intent viewer = nextStarted(details);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void pdfViewPreviewsThePdfWhileItDownloadsThenShowsTheLocalCopy() throws Exception {
        // The screen takes the remote address and a file name as extras.
        PDFView pdf = launch(PDFView.class, new Intent().putExtra("url", "http://127.0.0.1:8089/pdf/book-math.pdf").putExtra("filename", "book_1"));
        String preview = shadowOf((android.webkit.WebView) pdf.findViewById(R.id.liveVideoView)).getLastLoadedUrl();
        // While downloading, the web view loads a page whose address ends in url= followed by the
        // PDF address; it is hidden once the local copy is shown.
        assertTrue(preview, preview.endsWith("url=http://127.0.0.1:8089/pdf/book-math.pdf"));
        waitUntil("local copy", () -> pdf.findViewById(R.id.liveVideoView).getVisibility() == View.GONE);
    }

    @Test
    public void httpErrorsOnTheDownloadQueueAndTheCourseDetailsLeaveTheScreenUsable() throws Exception {
        server.store().grantPlan("1001", 30);
        ActivityCourseDetails details = openMathematics();
        row(lessons(details), "Chapter 1: Numbers").performClick();
        waitUntil("lessons", () -> row(lessons(details), "Prime numbers") != null);
        // A 500 on the queue save shows download_failed, leaves the app's queue list empty and
        // restores the download icon.
        server.failWith("save_download_queue", 500);
        row(lessons(details), "Prime numbers").findViewById(R.id.downloadLayoutView).performClick();
        answerYes();
        waitUntil("download failed", () -> visibleText(details.getWindow().getDecorView()).contains(app.getString(R.string.download_failed)));
        assertEquals(0, AppHelper.getInstance().downloadQueueList.length());
        waitUntil("download icon", () -> icon(row(lessons(details), "Prime numbers")) == R.drawable.ic_download);
        details.finish();

        // When the course details fail with 500, the loader must still be hidden after a second of
        // settling.
        server.failWith("get_course_details", 500);
        ActivityCourseDetails again = launch(ActivityCourseDetails.class, tapCourse(R.id.rvFragmentWatchEnrolledCourses, "Mathematics"));
        settle(1000);
        assertEquals(View.GONE, again.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void fullScreenOfADownloadedLessonShowsItsStartAdOnceHonoursNoAdsAndWithoutItsFileClosesOrStreams() throws Exception {
        server.store().grantPlan("1001", 30);
        ActivityCourseDetails details = openMathematics();
        row(lessons(details), "Chapter 1: Numbers").performClick();
        waitUntil("lessons", () -> row(lessons(details), "Prime numbers") != null);
        downloadPrimeNumbers(details);
        row(lessons(details), "Prime numbers").findViewById(R.id.llMainLayout).performClick();
        ActivityEnrolledLessonsDetails lesson = launch(ActivityEnrolledLessonsDetails.class, nextStarted(details));
        waitUntil("decrypted lesson", () -> ready(lesson));
        lesson.findViewById(R.id.exo_fullscreen_button).performClick();
        Intent fullScreen = nextStarted(lesson);

        VimeoFullScreenActivity full = launch(VimeoFullScreenActivity.class, fullScreen);
        // After the start ad shows and 3 seconds pass, the server must record exactly one view of
        // ad "3".
        waitUntil("start ad", () -> full.findViewById(R.id.imageAdView).getVisibility() == View.VISIBLE);
        idle(3000);
        settle(500);
        assertEquals("start ad views", 1, adViews("3"));
        full.finish();

        // A copy of the same intent with type no_ads plays the file and never shows the ad.
        VimeoFullScreenActivity noAds = launch(VimeoFullScreenActivity.class, new Intent(fullScreen).putExtra("type", "no_ads"));
        waitUntil("plays the file", () -> ready(noAds));
        idle(2000);
        assertEquals(View.GONE, noAds.findViewById(R.id.imageAdView).getVisibility());
        noAds.finish();

        // Deleting the stored files leaves the lesson without its file, so the same intent then
        // finishes as cancelled on Back.
        for (java.io.File file : new java.io.File(DownloadHelper.getRootDirPath(app)).listFiles(java.io.File::isFile)) {
            assertTrue(file.delete());
        }
        VimeoFullScreenActivity noFile = launch(VimeoFullScreenActivity.class, fullScreen);
        noFile.onBackPressed();
        assertTrue(noFile.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(noFile).getResultCode());
        // Handed the lesson's stream as well, the screen plays that instead.
        VimeoFullScreenActivity stream = launch(VimeoFullScreenActivity.class, new Intent(fullScreen).putExtra("url", "http://127.0.0.1:8089/media/v101.mp4"));
        waitUntil("streams", () -> ready(stream));
    }

    /**
     * Reads the stub store's private view counts through reflection, holding the store's lock
     * while reading. An ad with no views counts as 0.
     */
    private int adViews(String adId) throws Exception {
        java.lang.reflect.Field views = com.ralsanor.stubserver.Store.class.getDeclaredField("adViews");
        views.setAccessible(true);
        synchronized (server.store()) {
            return ((java.util.Map<String, Integer>) views.get(server.store())).getOrDefault(adId, 0);
        }
    }

    /**
     * Looks up one lesson's entry in student 1001's download queue by lessonId, returning null
     * when the lesson is not queued.
     */
    private String queueStatus(String lessonId) throws Exception {
        String body = APIClient.getInterface().getDownloadQueueList(student.getString("token"), "1001").execute().body().string();
        org.json.JSONArray queue = new org.json.JSONObject(body).getJSONArray("result");
        for (int i = 0; i < queue.length(); i++) {
            if (queue.getJSONObject(i).getString("lessonId").equals(lessonId)) {
                return queue.getJSONObject(i).getString("status");
            }
        }
        return null;
    }
}
