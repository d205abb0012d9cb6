/*
 * Drives the enrolled-course screen as a student reaches it from the recommended carousel of the
 * Watch tab, against the stub server from the base class. Each test opens the course through
 * openRecommended, then checks tabs, video players, comments, lesson access and downloads. Several
 * tests change server state first, through store grants, profile updates or failWith, so that the
 * screen takes a given branch. The course detail screens are checked through the intents they
 * start and the text they show.
 */
package com.ralsanor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;
import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.retrofit.APIClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EnrolledCourseDetailsTest extends CourseTestBase {

    /**
     * Taps the course in the recommended carousel and launches the screen it starts. It returns
     * only once the chapter list shows a row with the given chapter, so callers can click chapter
     * rows at once.
     */
    private ActivityEnrolledCourseDetails openRecommended(String course, String chapter) throws Exception {
        Intent intent = tapCourse(R.id.rvFragmentWatchRecommendedCourses, course);
        // The recommended carousel must lead to this screen and not the plain course details one.
        assertEquals(ActivityEnrolledCourseDetails.class.getName(), intent.getComponent().getClassName());
        ActivityEnrolledCourseDetails details = launch(ActivityEnrolledCourseDetails.class, intent);
        waitUntil("chapters", () -> row(details.findViewById(R.id.rvActivityEnrolledCDList), chapter) != null);
        return details;
    }

    @Test
    public void recommendedCourseShowsTabsAndIntroVideoAndTakesACommentThatCanBeChanged() throws Exception {
        // The opening section checks the About tab: it must show its own layout and hide the
        // lesson layout.
        ActivityEnrolledCourseDetails details = openRecommended("Biology", "Chapter 1: Cells");
        assertTrue(text(details).contains("Faisal Abdi"));
        details.findViewById(R.id.tvEnrolledTabAbout).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.llActivityEnrolledCDAboutLayout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.llActivityEnrolledCDLessonLayout).getVisibility());

        // The intro's full-screen button starts the live player, whose WebView is loaded with HTML
        // data holding the intro's embed path, not a plain URL.
        details.findViewById(R.id.fullScreenBtn).performClick();
        Intent intro = nextStarted(details);
        assertEquals(LiveVideoPlayerActivity.class.getName(), intro.getComponent().getClassName());
        LiveVideoPlayerActivity player = launch(LiveVideoPlayerActivity.class, intro);
        String page = shadowOf((WebView) player.findViewById(R.id.liveView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("youtube.com/embed/intro.mp4"));

        details.findViewById(R.id.tvEnrolledTabComments).performClick();
        details.findViewById(R.id.tvActivityEDAddComments).performClick();
        LessonDetailsTest.submitDialog("Good course");
        View list = details.findViewById(R.id.rvActivityEnrolledCommentList);
        waitUntil("comment", () -> row(list, "Good course") != null);
        // After one comment is saved, the add button's label becomes the "change" string.
        assertEquals(app.getString(R.string.change), ((TextView) details.findViewById(R.id.tvActivityEDAddComments)).getText().toString());

        // A second tap reopens the dialog filled with the saved text, and submitting it must
        // replace the comment. The count staying at one proves no second comment was added.
        details.findViewById(R.id.tvActivityEDAddComments).performClick();
        TextView input = ShadowDialog.getLatestDialog().findViewById(R.id.tvDialofCommentCommentText);
        assertEquals("Good course", input.getText().toString());
        LessonDetailsTest.submitDialog("Very good course");
        waitUntil("changed comment", () -> row(list, "Very good course") != null);
        assertTrue(text(details).contains("1 " + app.getString(R.string.comments)));
    }

    @Test
    public void lessonOfACourseNotPaidForShowsThePaymentChoiceUntilTheCourseIsBought() throws Exception {
        // Runs the same path twice: first as a student who has not bought the course, then after
        // the store grants course 13 to that student.
        for (boolean bought : new boolean[]{false, true}) {
            ActivityEnrolledCourseDetails details = openRecommended("Biology", "Chapter 1: Cells");
            // Waits until the app's own paid check for course 13 matches this pass, so the tap
            // below takes the branch under test.
            waitFor("invoices from the profile", () -> AppHelper.getInstance().canWatchDownloadVideo("13") == bought);
            View list = details.findViewById(R.id.rvActivityEnrolledCDList);
            row(list, "Chapter 1: Cells").performClick();
            waitUntil("lesson", () -> row(list, "The animal cell") != null);
            // Clears intents from earlier steps, so a null from nextStarted means the lesson tap
            // started nothing.
            shadowOf(details).clearNextStartedActivities();
            row(list, "The animal cell").findViewById(R.id.llMainLayout).performClick();
            Intent next = nextStarted(details);
            if (!bought) {
                assertNull(next);
                assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.buy_course)));
                // Grants the course on the server only; the app still holds the old state until
                // the Watch tab fetches again.
                server.store().grantCourse(student.getString("studentID"), 13);
                AppHelper.getInstance().callApiForWatchFragment = true; // as the Watch tab's pull-to-refresh does
            } else {
                assertEquals(ActivityEnrolledLessonsDetails.class.getName(), next.getComponent().getClassName());
            }
        }
    }

    /**
     * Course 11 is granted and the profile is updated before the course opens, so the screen
     * offers its live lesson with the title checked below.
     */
    @Test
    public void liveLessonRowOpensTheLiveLessonAndItsFullScreenPlayer() throws Exception {
        server.store().grantCourse(student.getString("studentID"), 11);
        APIClient.getInterface().update_profile_without_city(student.getString("token"), "Amina Yusuf", "amina@example.com", "1", "3", "1001", "").execute();
        ActivityEnrolledCourseDetails details = openRecommended("Mathematics", "Chapter 1: Numbers");
        TextView live = details.findViewById(R.id.liveLession);
        assertEquals("Live revision", live.getText().toString());
        live.performClick();
        // The lesson screen loads the live video URL straight into its WebView. Its full-screen
        // button must pass the same URL on to the live player.
        ActivityEnrolledLessonsDetails lesson = launch(ActivityEnrolledLessonsDetails.class, nextStarted(details));
        String url = "http://127.0.0.1:8089/media/live11.mp4";
        assertEquals(url, shadowOf((WebView) lesson.findViewById(R.id.liveView)).getLastLoadedUrl());
        lesson.findViewById(R.id.liveViewFullScreenBtn).performClick();
        LiveVideoPlayerActivity player = launch(LiveVideoPlayerActivity.class, nextStarted(lesson));
        assertEquals(url, shadowOf((WebView) player.findViewById(R.id.liveView)).getLastLoadedUrl());
    }

    @Test
    public void aCourseWithoutThumbnailOrOpenedForItsLiveLessonShowsAndAVimeoFullScreenReturnsWithoutAnInlinePlayer() throws Exception {
        // Takes the intent the carousel tap produced and blanks the course thumbnail in its extra,
        // so the screen opens on the branch for a course with no thumbnail.
        Intent intent = tapCourse(R.id.rvFragmentWatchRecommendedCourses, "Biology");
        ElementEnrolledCourses course = (ElementEnrolledCourses) intent.getSerializableExtra("elementEnrolledCourses");
        course.setThumbnail_url("");
        ActivityEnrolledCourseDetails details = launch(ActivityEnrolledCourseDetails.class, intent.putExtra("elementEnrolledCourses", course));
        waitUntil("chapters", () -> row(details.findViewById(R.id.rvActivityEnrolledCDList), "Chapter 1: Cells") != null);
        assertTrue(text(details).contains("Biology"));

        // The play button shows the inline Vimeo player, and its first child starts the Vimeo
        // full-screen activity. The result fed back (OK, resume at 2 seconds) must return to this
        // screen without an inline player being needed.
        details.findViewById(R.id.ivActivityRecommendedCoursePlayBtn).performClick();
        ((ViewGroup) details.findViewById(R.id.vimeoPlayer)).getChildAt(0).performClick();
        Intent vimeo = nextStarted(details);
        assertEquals(VimeoPlayerActivity.class.getName(), vimeo.getComponent().getClassName());
        shadowOf(details).receiveResult(vimeo, Activity.RESULT_OK, new Intent().putExtra("RESULT_STATE_VIDEO_PLAY_AT", 2f));

        // The flag is set before a second launch that carries only a course id and the live-lesson
        // flag, with no course object. The screen must then load the course itself and show its
        // title.
        AppHelper.getInstance().needUpdateForEnrollcourse = true;
        ActivityEnrolledCourseDetails live = launch(ActivityEnrolledCourseDetails.class,
                new Intent().putExtra("isLiveLesson", true).putExtra("courseID", 11).putExtra("type", "recommend"));
        waitUntil("course", () -> text(live).contains("Mathematics"));
    }

    @Test
    public void httpErrorsOnCommentDownloadSolutionVideoAndDetailsLeaveTheScreenUsable() throws Exception {
        // The profile update puts the student in the state used by the Mathematics course. Each
        // later section makes one endpoint answer 500 and checks that the screen still works.
        APIClient.getInterface().update_profile_without_city(student.getString("token"), "Amina Yusuf", "amina@example.com", "1", "3", "1001", "").execute();
        ActivityEnrolledCourseDetails details = openRecommended("Mathematics", "Chapter 1: Numbers");
        server.failWith("save_comment", 500);
        details.findViewById(R.id.tvEnrolledTabComments).performClick();
        details.findViewById(R.id.tvActivityEDAddComments).performClick();
        LessonDetailsTest.submitDialog("Good course");
        // A failed comment save shows the network error text and must dismiss the shared progress
        // dialog; a progress dialog left open would block later steps.
        waitUntil("comment error", () -> text(details).contains(app.getString(R.string.network_error)));
        assertNull(Prograssbar.progressDialog);

        server.failWith("save_download_queue", 500);
        details.findViewById(R.id.tvEnrolledTabLessons).performClick();
        View list = details.findViewById(R.id.rvActivityEnrolledCDList);
        row(list, "Chapter 1: Numbers").performClick();
        waitUntil("lesson", () -> row(list, "Prime numbers") != null);
        row(list, "Prime numbers").findViewById(R.id.downloadLayoutView).performClick();
        // Confirms the download prompt. A failed queue save must show download_failed and leave
        // the app's download queue empty.
        answerYes();
        waitUntil("download error", () -> text(details).contains(app.getString(R.string.download_failed)));
        assertEquals(0, AppHelper.getInstance().downloadQueueList.length());

        server.failWith("get_quiz_video", 500);
        details.findViewById(R.id.tvEnrolledTabAbout).performClick();
        RecyclerView exercises = details.findViewById(R.id.rvActivityEnrolledExerciseList);
        // Position 2 of the exercise list is the solution-videos row, so the list must hold more
        // than two children before its view holder is looked up.
        waitUntil("solution videos row", () -> exercises.getChildCount() > 2);
        exercises.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.llElementQuizListMainLayout).performClick();
        // The first tap meets the failing quiz-video call. The second tap is made after failWith
        // is called again with 0 for that endpoint, and must end in the quiz payment alert.
        settle(500);
        server.failWith("get_quiz_video", 0);
        exercises.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.llElementQuizListMainLayout).performClick();
        waitUntil("payment alert", () -> app.getString(R.string.quiz_payment_toast).equals(
                String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // Reopening the course while the details call fails must still hide the loader within the
        // settle time.
        server.failWith("get_course_details", 500);
        ActivityEnrolledCourseDetails again = launch(ActivityEnrolledCourseDetails.class, tapCourse(R.id.rvFragmentWatchRecommendedCourses, "Mathematics"));
        settle(1000);
        assertEquals(View.GONE, again.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void downloadOfACourseNotPaidForIsRefusedWithTheServersMessage() throws Exception {
        // Without course 13 granted, a download is refused. The alert must show the server's own
        // refusal text and nothing may be queued.
        ActivityEnrolledCourseDetails details = openRecommended("Biology", "Chapter 1: Cells");
        View list = details.findViewById(R.id.rvActivityEnrolledCDList);
        row(list, "Chapter 1: Cells").performClick();
        waitUntil("lesson", () -> row(list, "The animal cell") != null);
        row(list, "The animal cell").findViewById(R.id.downloadLayoutView).performClick();
        answerYes();
        String refusal = "Subscribe to a plan or buy this course to download its lessons";
        waitUntil("refusal", () -> String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()).equals(refusal));
        assertEquals(0, AppHelper.getInstance().downloadQueueList.length());
    }
}
