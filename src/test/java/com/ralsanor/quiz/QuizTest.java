/*
 * Robolectric tests of the course-exercise flow, run against the inherited stub server. Every test
 * begins at the course-details screen from openExercises, which logs in, opens course 11 and waits
 * for its exercise rows. The follow helper takes each next-screen intent off Robolectric's shared
 * queue and launches it, so a test walks question list, question, verdict, result and back to the
 * list. Along that path the tests check grading, score saving and formatting, plan gating of
 * solution videos, behaviour when a request fails, and how recycled rows handle locked items.
 * Server state is changed before the clicks that read it, through failWith, grantPlan or
 * reflection on the store's data.
 */
package com.ralsanor.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.ServerTestBase;
import com.ralsanor.net.ActivityEnrolledCourseDetails;
import com.ralsanor.net.ActivityPayNow;
import com.ralsanor.net.ActivityQuizCorrectWrongActivity;
import com.ralsanor.net.ActivityQuizPlayQuestionActivity;
import com.ralsanor.net.ActivityQuizQuestionList;
import com.ralsanor.net.ActivityQuizResult;
import com.ralsanor.net.R;
import com.ralsanor.net.VimeoFullScreenActivity;
import com.ralsanor.stubserver.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class QuizTest extends ServerTestBase {

    /** The course screen as the Watch tab's course click opens it, on its exercises tab. */
    private ActivityEnrolledCourseDetails openExercises() throws Exception {
        loginAs("615000001");
        ElementEnrolledCourses course = new ElementEnrolledCourses(11, "Mathematics", "", "", "7", "4", "F4",
                "Form 4", "Ahmed Noor", "", "", "[]", "");
        ActivityEnrolledCourseDetails details = launch(ActivityEnrolledCourseDetails.class,
                new Intent().putExtra("elementEnrolledCourses", course).putExtra("courseID", 11).putExtra("type", "recommend"));
        details.findViewById(R.id.tvEnrolledTabAbout).performClick();
        RecyclerView exercises = details.findViewById(R.id.rvActivityEnrolledExerciseList);
        waitFor("exercises", () -> exercises.getAdapter() != null && exercises.getChildCount() > 0);
        return details;
    }

    /**
     * Clicks a view inside a row of a RecyclerView. The row must already be laid out:
     * findViewHolderForAdapterPosition returns null otherwise, and the call then throws a
     * NullPointerException.
     */
    private static void clickRow(Activity activity, int listId, int position, int rowId) {
        RecyclerView list = activity.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(rowId).performClick();
    }

    /**
     * Waits until the activity has started something, then removes that intent from the shared
     * queue. This is so that a later follow from another activity cannot see it again. It checks
     * the target class and launches the intent itself, so the new screen gets the exact extras.
     */
    private <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> nextStarted(from) != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    @Test
    public void exerciseIsPlayedGradedAndItsScoreSavedAndShown() throws Exception {
        ActivityEnrolledCourseDetails details = openExercises();
        String rows = visibleText(details.findViewById(R.id.rvActivityEnrolledExerciseList));
        // Row text must show the chapter heading, the exercise and the solution-video entry; row 1
        // is the exercise clicked next.
        assertTrue(rows, rows.contains("Chapter 1: Numbers") && rows.contains("Exercise 1.1") && rows.contains("Solution Video"));
        clickRow(details, R.id.rvActivityEnrolledExerciseList, 1, R.id.llElementQuizListMainLayout);

        ActivityQuizQuestionList list = follow(details, ActivityQuizQuestionList.class);
        String questions = visibleText(list.findViewById(R.id.rvActivityQuizQuestionList));
        // No "%" may appear before the exercise is played, which shows that no score has been
        // saved yet.
        assertTrue(questions, questions.contains("Primes") && questions.contains("Fractions") && !questions.contains("%"));
        clickRow(list, R.id.rvActivityQuizQuestionList, 0, R.id.llElementQuestionListMainLayout);

        // Question 1 of 2, plain text: an answer must be chosen; "9" is wrong.
        ActivityQuizPlayQuestionActivity play = follow(list, ActivityQuizPlayQuestionActivity.class);
        // Question 1 is plain text; clicking Continue with no option chosen must start nothing.
        assertTrue(visibleText(play.getWindow().getDecorView()).contains("Which number is prime?"));
        play.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        assertNull(nextStarted(play));
        play.findViewById(R.id.rbBtn1).performClick();
        play.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        ActivityQuizCorrectWrongActivity verdict = follow(play, ActivityQuizCorrectWrongActivity.class);
        assertTrue(visibleText(verdict.getWindow().getDecorView()).contains(app.getString(R.string.wrong_answer)));
        verdict.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();

        // Question 2 of 2, math: its options show once the math has rendered; "$7$" is right.
        play = follow(verdict, ActivityQuizPlayQuestionActivity.class);
        // Gives 1.6 seconds of looper time for the math to render before its views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.VISIBLE, play.findViewById(R.id.mvActivityPlayQuestionTitle).getVisibility());
        // This math question has fewer options, so the fourth radio button is hidden.
        assertEquals(View.GONE, play.findViewById(R.id.rbBtn4).getVisibility());
        play.findViewById(R.id.rbBtn2).performClick();
        play.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        verdict = follow(play, ActivityQuizCorrectWrongActivity.class);
        assertTrue(visibleText(verdict.getWindow().getDecorView()).contains(app.getString(R.string.congrats)));
        verdict.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();

        ActivityQuizResult result = follow(verdict, ActivityQuizResult.class);
        String shown = visibleText(result.getWindow().getDecorView());
        // Trace: one right answer out of two gives 50.00% on the result screen, with "Right
        // answers: 1" in the app's string.
        assertTrue(shown, shown.contains("50.00%") && shown.contains(app.getString(R.string.right_answers) + ": 1"));
        result.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();

        ActivityQuizQuestionList after = follow(result, ActivityQuizQuestionList.class);
        // The list shows the saved score with one decimal, "50.0%", unlike the result screen's
        // two; it is waited for because the list reloads from the server.
        waitFor("scores", () -> visibleText(after.findViewById(R.id.rvActivityQuizQuestionList)).contains("50.0%"));
    }

    @Test
    public void leavingAnExerciseMidwaySavesItsScoreToTwoDecimals() throws Exception {
        ActivityEnrolledCourseDetails details = openExercises();
        // Row 4 is the Equations exercise, which has three questions.
        clickRow(details, R.id.rvActivityEnrolledExerciseList, 4, R.id.llElementQuizListMainLayout);
        ActivityQuizQuestionList list = follow(details, ActivityQuizQuestionList.class);
        clickRow(list, R.id.rvActivityQuizQuestionList, 0, R.id.llElementQuestionListMainLayout);

        // Equations, question 1 of 3 answered right, then Back on question 2: 1 of 3 is 33.33%.
        ActivityQuizPlayQuestionActivity play = follow(list, ActivityQuizPlayQuestionActivity.class);
        assertTrue(visibleText(play.getWindow().getDecorView()).contains("If 2x + 3 = 11"));
        play.findViewById(R.id.rbBtn2).performClick();
        play.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        ActivityQuizCorrectWrongActivity verdict = follow(play, ActivityQuizCorrectWrongActivity.class);
        verdict.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        play = follow(verdict, ActivityQuizPlayQuestionActivity.class);
        // Back in the middle of the exercise must save the score and return to the list. Trace: 1
        // right of 3 is 33.333…, stored and shown as "33.33%".
        play.onBackPressed();

        ActivityQuizQuestionList after = follow(play, ActivityQuizQuestionList.class);
        waitFor("score", () -> visibleText(after.findViewById(R.id.rvActivityQuizQuestionList)).contains("33.33%"));
    }

    @Test
    public void solutionVideosNeedAPlan() throws Exception {
        ActivityEnrolledCourseDetails details = openExercises();
        // Row 2 is the solution-video entry; without a plan, clicking it must show an alert and
        // start no screen.
        clickRow(details, R.id.rvActivityEnrolledExerciseList, 2, R.id.llElementQuizListMainLayout);
        waitFor("payment alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(nextStarted(details));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler starts the pay screen; idling lets it run before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pay = nextStarted(details);
        assertEquals(ActivityPayNow.class.getName(), pay.getComponent().getClassName());
        assertEquals("quiz", pay.getStringExtra("type"));
    }

    @Test
    public void solutionVideosListAndPlayInQuizMode() throws Exception {
        ActivityEnrolledCourseDetails details = openExercises();
        // The plan is granted after the details screen has loaded, so the check on the click must
        // come from the server at click time.
        server.store().grantPlan("1001", 30);
        clickRow(details, R.id.rvActivityEnrolledExerciseList, 2, R.id.llElementQuizListMainLayout);
        QuizVideoList videos = follow(details, QuizVideoList.class);
        ListView items = videos.findViewById(R.id.lvQuizVideoList);
        // A ListView makes no rows in Robolectric until populateItems forces it to, so the text
        // check below needs this call.
        shadowOf(items).populateItems();
        assertTrue(visibleText(items).contains("Solutions: Numbers"));
        shadowOf(items).performItemClick(0);
        Intent play = nextStarted(videos);
        assertEquals(VimeoFullScreenActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("quiz", false));
        // The item click must open the full-screen player in quiz mode with the solution's media
        // URL; launching it checks that it starts with that intent.
        assertTrue(play.getStringExtra("url").endsWith("media/q104.mp4"));
        launch(VimeoFullScreenActivity.class, play);
    }

    /**
     * Waits until the most recent dialog, the progress dialog, is hidden. A dialog must already
     * have been shown, or getLatestDialog returns null and the check throws.
     */
    private void progressHidden() throws Exception {
        waitFor("progress hidden", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void quizRequestsThatFailLeaveEachScreenUsable() throws Exception {
        ActivityEnrolledCourseDetails details = openExercises();
        clickRow(details, R.id.rvActivityEnrolledExerciseList, 1, R.id.llElementQuizListMainLayout);
        ActivityQuizQuestionList list = follow(details, ActivityQuizQuestionList.class);
        // The questions request fails with status 500, so clicking the question row must leave the
        // list in place with nothing started.
        server.failWith("get_questionsdata", 500);
        clickRow(list, R.id.rvActivityQuizQuestionList, 0, R.id.llElementQuestionListMainLayout);
        settle(300);
        assertNull(nextStarted(list));
        // The failure is set with 0 before the next click, which must now reach the question
        // screen.
        server.failWith("get_questionsdata", 0);
        clickRow(list, R.id.rvActivityQuizQuestionList, 0, R.id.llElementQuestionListMainLayout);
        ActivityQuizPlayQuestionActivity play = follow(list, ActivityQuizPlayQuestionActivity.class);

        // Saving the score fails on Back from a question and from a verdict: the user stays and goes on.
        server.failWith("save_question_result", 500);
        // Back with the save failing: the progress must be hidden, and the same question screen
        // must still take an answer and Continue.
        play.onBackPressed();
        progressHidden();
        play.findViewById(R.id.rbBtn1).performClick();
        play.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        ActivityQuizCorrectWrongActivity verdict = follow(play, ActivityQuizCorrectWrongActivity.class);
        // The same failure on Back from a verdict must also leave that screen usable.
        verdict.onBackPressed();
        progressHidden();
        verdict.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        play = follow(verdict, ActivityQuizPlayQuestionActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        play.findViewById(R.id.rbBtn2).performClick();
        play.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        verdict = follow(play, ActivityQuizCorrectWrongActivity.class);
        verdict.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        ActivityQuizResult result = follow(verdict, ActivityQuizResult.class);
        result.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        progressHidden();
        // A failed save from the result screen shows the network-error toast and starts nothing,
        // so the user can press Continue again.
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(result));

        // Saved, but the list after it fails to load: its progress goes and the error is shown.
        server.failWith("save_question_result", 0);
        server.failWith("get_quizdata", 500);
        // Cleared so that the toast checked below comes from this attempt and not from the failed
        // save.
        ShadowToast.reset();
        result.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        // The save now succeeds and the list opens, but its data request fails: its progress must
        // be hidden and the same error toast shown.
        follow(result, ActivityQuizQuestionList.class);
        progressHidden();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowReusedWhileScrollingShowsAndOpensOnlyWhatItsNewRowAllows() throws Exception {
        // Chapter 2 gets a second exercise, locked until Exercise 2.1 is played.
        Field data = Store.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JsonObject) data.get(server.store())).getAsJsonArray("quizzes").get(1).getAsJsonObject().getAsJsonArray("exercises")
                .add(JsonParser.parseString("{\"exercise_id\":503,\"exercise_title\":\"Exercise 2.2\",\"questions\":"
                        + "[{\"question_id\":604,\"question_title\":\"Inequalities\",\"sub_questions\":[]}]}"));
        ActivityEnrolledCourseDetails details = openExercises();
        RecyclerView exercises = details.findViewById(R.id.rvActivityEnrolledExerciseList);
        // Holder 2 belongs to the solution-video row and holder 1 to the open Exercise 1.1; both
        // are rebound to other rows, as recycling does during a scroll.
        RecyclerView.ViewHolder solution = exercises.findViewHolderForAdapterPosition(2);
        RecyclerView.ViewHolder unlocked = exercises.findViewHolderForAdapterPosition(1);
        // Rows 4 and 5 are Exercises 2.1 and 2.2 (locked); a scrolled-off row's holder is bound to them.
        exercises.getAdapter().bindViewHolder(solution, 4);
        // After rebinding to row 4, the exercise title's colour must be black, set by the new row
        // and not kept from the old one.
        assertEquals(Color.BLACK, ((TextView) solution.itemView.findViewById(R.id.tvElementQuizExerciseTitle)).getCurrentTextColor());
        exercises.getAdapter().bindViewHolder(unlocked, 5);
        // Bound to the locked row 5, a click on the former open row must start nothing.
        unlocked.itemView.findViewById(R.id.llElementQuizListMainLayout).performClick();
        assertNull(nextStarted(details));

        // Rebinding the same holder to row 1 must make it open again, which shows that lock state
        // follows the bound position.
        exercises.getAdapter().bindViewHolder(unlocked, 1);
        unlocked.itemView.findViewById(R.id.llElementQuizListMainLayout).performClick();
        ActivityQuizQuestionList list = follow(details, ActivityQuizQuestionList.class);
        RecyclerView questions = list.findViewById(R.id.rvActivityQuizQuestionList);
        // "Primes" is open; its holder bound to "Fractions", locked until Primes is played.
        RecyclerView.ViewHolder primes = questions.findViewHolderForAdapterPosition(0);
        // Bound to "Fractions", locked until Primes is played, the Primes holder's click must
        // start nothing, even after 500 ms.
        questions.getAdapter().bindViewHolder(primes, 1);
        primes.itemView.findViewById(R.id.llElementQuestionListMainLayout).performClick();
        settle(500);
        assertNull(nextStarted(list));
    }
}
