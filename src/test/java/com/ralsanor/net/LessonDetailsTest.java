/*
 * Drives single lessons of enrolled courses, from the Watch tab down to the lesson screen, against
 * the stub server. openLesson walks carousel, chapter and lesson rows. player and ad look up the
 * main ExoPlayer and the current ad fragment, which the tests poll to follow streaming, ads and
 * the end-of-lesson quiz. progress reads saved watching state back through the same API the app
 * uses, and the Store field answers is read by reflection to check quiz answers. Most tests grant
 * a plan in the store first, and some make endpoints fail or stop the server to reach error
 * branches.
 */
package com.ralsanor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Fragments.AdsViewFragment;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.stubserver.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

public class LessonDetailsTest extends CourseTestBase {

    /** Watch tab -> enrolled course -> chapter -> the lesson's row: the lesson screen. */
    private ActivityEnrolledLessonsDetails openLesson(String course, String chapter, String lesson) throws Exception {
        // Courses come from the enrolled carousel here, which starts ActivityCourseDetails. The
        // chapter row must be clicked open before its lesson rows appear in the same list.
        ActivityCourseDetails details = launch(ActivityCourseDetails.class, tapCourse(R.id.rvFragmentWatchEnrolledCourses, course));
        View list = details.findViewById(R.id.rvActivityEnrolledCDList);
        waitUntil("chapters", () -> row(list, chapter) != null);
        row(list, chapter).performClick();
        waitUntil("lesson", () -> row(list, lesson) != null);
        row(list, lesson).findViewById(R.id.llMainLayout).performClick();
        // The lesson screen is the activity the lesson row's main layout started.
        return launch(ActivityEnrolledLessonsDetails.class, nextStarted(details));
    }

    /**
     * Can return null until the screen has bound a player to its view, so every wait tests for
     * null before reading its state.
     */
    private static SimpleExoPlayer player(android.app.Activity screen) {
        return ((SimpleExoPlayerView) screen.findViewById(R.id.simpleexoplayerview)).getPlayer();
    }

    /**
     * Asks the server for the course details and returns the lesson whose lessonNo matches, or
     * null when none does. A caller reading a field of that null fails the test with a
     * NullPointerException.
     */
    private JSONObject progress(String courseId, String lessonNo) throws Exception {
        String body = APIClient.getInterface().get_course_details(student.getString("token"), "enroll", "1001", courseId).execute().body().string();
        JSONArray lessons = new JSONObject(body).getJSONObject("result").getJSONArray("lessons");
        for (int i = 0; i < lessons.length(); i++) {
            if (lessons.getJSONObject(i).getString("lessonNo").equals(lessonNo)) {
                return lessons.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void vimeoLessonStreamsItsDecodedVideoAndSavesWatchingProgressOnBack() throws Exception {
        server.store().grantPlan("1001", 30);
        ActivityEnrolledLessonsDetails lesson = openLesson("Mathematics", "Chapter 1: Numbers", "Prime numbers");
        assertTrue(text(lesson).contains("What makes a number prime"));
        // Waits for STATE_READY, so the stream behind the lesson has loaded before the full-screen
        // button is used.
        waitUntil("stream ready", () -> player(lesson) != null && player(lesson).getPlaybackState() == ExoPlayer.STATE_READY);
        lesson.findViewById(R.id.exo_fullscreen_button).performClick();
        Intent full = nextStarted(lesson);
        assertEquals(VimeoFullScreenActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen screen gets the lesson's stream URL, which must end in the media name
        // the server holds for this lesson.
        assertTrue(full.getStringExtra("url"), full.getStringExtra("url").endsWith("/media/v101.mp4"));

        lesson.findViewById(R.id.ivActivityRecommendedCoursePlayBtn).performClick();
        // Half a second of playback before back gives the screen a position to save. The server
        // must then hold the "Watching" status for lesson 1001 of course 11.
        idle(500);
        lesson.findViewById(R.id.ivActivityRecommendedCourseBack).performClick();
        waitUntil("closed", lesson::isFinishing);
        assertEquals("Watching", progress("11", "1001").getString("progressStatus"));
    }

    @Test
    public void progressStatusIsWatchedWithSecondZeroAfterTheEndAndAWatchingLessonResumes() throws Exception {
        server.store().grantPlan("1001", 30);
        // Saves "Watching" at second 2 before the lesson opens. On play both players must resume
        // there: 2000 ms in ExoPlayer and 2 seconds in the Vimeo view.
        APIClient.getInterface().save_lesson_progress(student.getString("token"), "1001", "11", "1001", "Watching", "2").execute();
        ActivityEnrolledLessonsDetails lesson = openLesson("Mathematics", "Chapter 1: Numbers", "Prime numbers");
        waitUntil("stream ready", () -> player(lesson) != null && player(lesson).getPlaybackState() == ExoPlayer.STATE_READY);
        lesson.findViewById(R.id.ivActivityRecommendedCoursePlayBtn).performClick();
        assertEquals(2000, player(lesson).getCurrentPosition());
        assertEquals(2f, ((VimeoPlayerView) lesson.findViewById(R.id.vimeoPlayer)).getCurrentTimeSeconds(), 0f);
        // The end ad appears only once playback reaches the end. Going back after that must save
        // "Watched" with the second reset to 0, not the last position.
        waitUntil("end ad", () -> lesson.getSupportFragmentManager().findFragmentById(R.id.adsView) != null);
        lesson.onBackPressed();
        waitUntil("closed", lesson::isFinishing);
        JSONObject saved = progress("11", "1001");
        assertEquals("Watched", saved.getString("progressStatus"));
        assertEquals(0, saved.getInt("secondWatching"));
    }

    @Test
    public void wistiaPublitAndAwsLessonsPlayTheirDecodedIdsInTheWebPlayer() throws Exception {
        server.store().grantPlan("1001", 30);
        String base = "http://127.0.0.1:8089/media/";
        // Each lesson uses a different host type, and each must load a plain URL for its media
        // into the WebView, not a stream in ExoPlayer.
        assertEquals(base + "w1002", webUrl(openLesson("Mathematics", "Chapter 1: Numbers", "Fractions and decimals")));
        assertEquals(base + "p1003.mp4", webUrl(openLesson("Mathematics", "Chapter 2: Algebra", "Linear equations")));
        assertEquals(base + "a2001.mp4", webUrl(openLesson("Physics", "Chapter 1: Motion", "Speed and velocity")));
    }

    @Test
    public void aWistiaLessonHandedOnThroughAParcelKeepsItsLink() throws Exception {
        server.store().grantPlan("1001", 30);
        Intent sent = openLesson("Mathematics", "Chapter 1: Numbers", "Fractions and decimals").getIntent();
        Parcel parcel = Parcel.obtain();
        // Writing leaves the parcel's position at its end, so it is rewound before reading. The
        // class loader must be set before the lesson extra can be unmarshalled.
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(ElementLessons.class.getClassLoader());
        ElementLessons lesson = received.getParcelableExtra("elementLessons");
        // The link must survive the round trip both as built from the hashed Wistia id and as
        // stored in the Dropbox link field.
        assertEquals("http://127.0.0.1:8089/media/w1002", lesson.getWistiaURL(lesson.getWistia_id_hashed()));
        assertEquals("http://127.0.0.1:8089/media/w1002", lesson.getDropbox_share_link());
    }

    /**
     * The URL last passed to the lesson WebView's loadUrl, as Robolectric records it.
     */
    private static String webUrl(ActivityEnrolledLessonsDetails lesson) {
        return shadowOf((WebView) lesson.findViewById(R.id.liveView)).getLastLoadedUrl();
    }

    @Test
    public void startImageAdThenMiddleAndEndVideoAdsShowWhilePlaying() throws Exception {
        server.store().grantPlan("1001", 30);
        ActivityEnrolledLessonsDetails lesson = openLesson("Mathematics", "Chapter 1: Numbers", "Prime numbers");
        waitUntil("stream ready", () -> player(lesson) != null && player(lesson).getPlaybackState() == ExoPlayer.STATE_READY);
        lesson.findViewById(R.id.ivActivityRecommendedCoursePlayBtn).performClick();
        // Ads come in order: an image ad at the start, then a video ad in the middle and another
        // at the end.
        waitUntil("start image ad", () -> lesson.findViewById(R.id.imageAdView).getVisibility() == View.VISIBLE);
        waitUntil("middle video ad", () -> ad(lesson) instanceof AdsViewFragment);
        Fragment middle = ad(lesson);
        // The middle ad must pause the lesson at 1500 ms with playWhenReady off, so the lesson
        // does not play under the ad.
        assertEquals(1500, player(lesson).getCurrentPosition());
        assertFalse(player(lesson).getPlayWhenReady());
        SimpleExoPlayer adPlayer = ((SimpleExoPlayerView) middle.getView().findViewById(R.id.simpleExoPlayerViewAds)).getPlayer();
        waitUntil("middle ad playing", () -> adPlayer.getPlaybackState() == ExoPlayer.STATE_READY);
        // Five seconds of main-looper time let the middle ad run out. The end ad must then be a
        // new fragment, not the middle one still showing.
        idle(5000);
        waitUntil("end video ad", () -> ad(lesson) instanceof AdsViewFragment && ad(lesson) != middle);
    }

    /** Plays the lesson from its screen through its middle ad until its end ad shows. */
    private ActivityEnrolledLessonsDetails playToEndAd(String course, String chapter, String title) throws Exception {
        // Shared by the quiz tests: opens the lesson, starts playback and waits through the middle
        // ad until a different ad fragment, the end ad, is shown.
        ActivityEnrolledLessonsDetails lesson = openLesson(course, chapter, title);
        waitUntil("stream ready", () -> player(lesson) != null && player(lesson).getPlaybackState() == ExoPlayer.STATE_READY);
        lesson.findViewById(R.id.ivActivityRecommendedCoursePlayBtn).performClick();
        waitUntil("middle video ad", () -> ad(lesson) instanceof AdsViewFragment);
        Fragment middle = ad(lesson);
        waitUntil("end video ad", () -> ad(lesson) instanceof AdsViewFragment && ad(lesson) != middle);
        return lesson;
    }

    @Test
    public void theLessonsQuizFollowsItsEndAdAndTheAnswerIsSavedAsLessonQuiz() throws Exception {
        server.store().grantPlan("1001", 30);
        ActivityEnrolledLessonsDetails lesson = playToEndAd("Mathematics", "Chapter 1: Numbers", "Prime numbers");
        // The quiz screen is started by the lesson itself after its end ad.
        waitUntil("quiz", () -> nextStarted(lesson).getComponent().getClassName().equals(ActivityContest.class.getName()));
        ActivityContest quiz = launch(ActivityContest.class, nextStarted(lesson));
        assertTrue(text(quiz).contains("What is 12 x 12?"));
        // Picks the second option, which matches true_ans 2 in the answer checked below.
        quiz.findViewById(R.id.rbBtn2).performClick();
        quiz.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        ActivityQuizResult result = launch(ActivityQuizResult.class, nextStarted(quiz));
        assertTrue(text(result).contains("Mathematics"));
        result.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        waitUntil("saved", () -> nextStarted(result).getComponent().getClassName().equals(MainActivity.class.getName()));
        // The stub store keeps answers in a private field, so reflection reads it. Only the last
        // element's JSON is compared, through the end of toString, so earlier answers in the store
        // do not matter.
        Field answers = Store.class.getDeclaredField("answers");
        answers.setAccessible(true);
        String saved = answers.get(server.store()).toString();
        assertTrue(saved, saved.endsWith("{\"studentID\":1001,\"questionID\":801,\"test_id\":81,\"true_ans\":2,\"your_ans\":2,\"school_id\":1,\"type\":\"lesson_quiz\"}]"));
    }

    @Test
    public void aLessonWithoutQuestionsStartsNoQuizAtItsEnd() throws Exception {
        server.store().grantPlan("1001", 30);
        // Updates only two profile fields, passing null for the others, before opening a Biology
        // lesson that has no questions.
        APIClient.getInterface().update_profile_without_city(student.getString("token"), null, null, null, "3", "1001", null).execute();
        ActivityEnrolledLessonsDetails lesson = playToEndAd("Biology", "Chapter 1: Cells", "The animal cell");
        // Once the end ad is gone and half a second has passed, no quiz screen may have been
        // started: the assertion expects the lesson screen's class as the last one started.
        waitUntil("end ad over", () -> ad(lesson) == null);
        settle(500);
        assertEquals("the lesson is still the last screen started", ActivityEnrolledLessonsDetails.class.getName(),
                nextStarted(lesson).getComponent().getClassName());
    }

    @Test
    public void backClosesAStreamedLessonAfterPlayAndALessonWhoseVideoCouldNotBeFetched() throws Exception {
        server.store().grantPlan("1001", 30);
        ActivityEnrolledLessonsDetails wistia = openLesson("Mathematics", "Chapter 1: Numbers", "Fractions and decimals");
        // Play then back on a web-player lesson must finish the screen at once, with no waiting.
        wistia.findViewById(R.id.ivActivityRecommendedCoursePlayBtn).performClick();
        wistia.findViewById(R.id.ivActivityRecommendedCourseBack).performClick();
        assertTrue(wistia.isFinishing());

        ActivityCourseDetails details = launch(ActivityCourseDetails.class, tapCourse(R.id.rvFragmentWatchEnrolledCourses, "Mathematics"));
        View list = details.findViewById(R.id.rvActivityEnrolledCDList);
        waitUntil("chapters", () -> row(list, "Chapter 1: Numbers") != null);
        row(list, "Chapter 1: Numbers").performClick();
        waitUntil("lesson", () -> row(list, "Prime numbers") != null);
        row(list, "Prime numbers").findViewById(R.id.llMainLayout).performClick();
        // The server stops after the lesson row is tapped but before the lesson screen launches,
        // so the screen's video request fails. The wait ends when its progress dialog is cleared.
        server.stop();
        ActivityEnrolledLessonsDetails lesson = launch(ActivityEnrolledLessonsDetails.class, nextStarted(details));
        waitUntil("video not fetched", () -> Prograssbar.progressDialog == null);
        // Play and back must still close a lesson whose video never arrived.
        lesson.findViewById(R.id.ivActivityRecommendedCoursePlayBtn).performClick();
        lesson.onBackPressed();
        waitUntil("closed", lesson::isFinishing);
    }

    @Test
    public void aStreamStillBufferingAtTheFirstAdCheckGetsNoMiddleAdAtItsStart() throws Exception {
        server.store().grantPlan("1001", 30);
        // Held media keeps the stream buffering. At 1500 ms, where a middle ad shows in a ready
        // stream, no ad may appear either on the lesson screen or on its full-screen screen.
        server.holdMedia();
        ActivityEnrolledLessonsDetails lesson = openLesson("Mathematics", "Chapter 1: Numbers", "Prime numbers");
        waitUntil("stream bound", () -> player(lesson) != null);
        lesson.findViewById(R.id.ivActivityRecommendedCoursePlayBtn).performClick();
        idle(1500);
        assertNull(ad(lesson));
        lesson.findViewById(R.id.exo_fullscreen_button).performClick();
        VimeoFullScreenActivity full = launch(VimeoFullScreenActivity.class, nextStarted(lesson));
        idle(1500);
        assertNull(full.getSupportFragmentManager().findFragmentByTag("Show Ads"));
        // Releases the held media so the blocked request can finish after the test.
        server.releaseMedia();
    }

    @Test
    public void httpErrorsOnAdViewReportsAndTheDownloadQueueLeaveTheFullScreenAndTheLessonUsable() throws Exception {
        server.store().grantPlan("1001", 30);
        // Ad-view reports fail with 500. The start image ad must still show on the full-screen
        // screen and on the lesson screen.
        server.failWith("save_adview", 500);
        ActivityEnrolledLessonsDetails lesson = openLesson("Mathematics", "Chapter 1: Numbers", "Prime numbers");
        waitUntil("stream ready", () -> player(lesson) != null && player(lesson).getPlaybackState() == ExoPlayer.STATE_READY);
        lesson.findViewById(R.id.exo_fullscreen_button).performClick();
        VimeoFullScreenActivity full = launch(VimeoFullScreenActivity.class, nextStarted(lesson));
        waitUntil("full screen start ad", () -> full.findViewById(R.id.imageAdView).getVisibility() == View.VISIBLE);
        settle(500);
        // Finishing the full-screen activity lets the lesson screen be driven again.
        full.finish();
        lesson.findViewById(R.id.ivActivityRecommendedCoursePlayBtn).performClick();
        waitUntil("start image ad", () -> lesson.findViewById(R.id.imageAdView).getVisibility() == View.VISIBLE);
        settle(500);

        server.failWith("save_download_queue", 500);
        // action_btn starts the download prompt. After a failed queue save, the failure text shows
        // and the button stays visible for another try.
        lesson.findViewById(R.id.action_btn).performClick();
        answerYes();
        waitUntil("download failed", () -> text(lesson).contains(app.getString(R.string.download_failed)));
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.action_btn).getVisibility());
    }

    /**
     * The fragment in the adsView container, or null while no ad is shown.
     */
    private static Fragment ad(ActivityEnrolledLessonsDetails lesson) {
        return lesson.getSupportFragmentManager().findFragmentById(R.id.adsView);
    }

    @Test
    public void lessonCommentIsAddedAndRepliedTo() throws Exception {
        server.store().grantPlan("1001", 30);
        ActivityEnrolledLessonsDetails lesson = openLesson("Mathematics", "Chapter 1: Numbers", "Prime numbers");
        lesson.findViewById(R.id.tvEnrolledTabComments).performClick();
        // The empty-comments layout must show before the first comment is added.
        waitUntil("no comments", () -> lesson.findViewById(R.id.llActivityEnrollDetailsNoComments).getVisibility() == View.VISIBLE);
        lesson.findViewById(R.id.tvActivityEDAddComments).performClick();
        submitDialog("Is 1 a prime?");
        View list = lesson.findViewById(R.id.rvActivityEnrolledCommentList);
        waitUntil("comment", () -> row(list, "Is 1 a prime?") != null);
        // The reply goes through the comment row's own reply button. The count staying at one
        // shows a reply is not counted as a new comment.
        row(list, "Is 1 a prime?").findViewById(R.id.tvElementLessonCommentListReply).performClick();
        submitDialog("No, it has one divisor.");
        waitUntil("reply", () -> row(list, "No, it has one divisor.") != null);
        assertTrue(text(lesson).contains("1 " + app.getString(R.string.comments)));
    }

    /** Types into the open comment dialog and presses its Add / Reply. */
    static void submitDialog(String comment) {
        // Package-private and static so EnrolledCourseDetailsTest can reuse it. It acts on the
        // latest dialog, so a comment dialog must be the last one opened.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.TextView) dialog.findViewById(R.id.tvDialofCommentCommentText)).setText(comment);
        // The same button adds a new comment or saves a changed one, depending on how the dialog
        // was opened.
        dialog.findViewById(R.id.tvDialogCommentAddChange).performClick();
    }
}
