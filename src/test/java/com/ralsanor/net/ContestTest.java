/*
 * Drives ActivityContest under Robolectric against the stub server, launching it once per mode
 * through the "type" extra. Each test checks what the screen shows, which screen it starts next
 * and what the server holds afterwards. The helpers split the work: start builds the launch
 * intent, answer picks a radio button and presses Continue, and take waits for the next started
 * screen and removes it from the queue. post runs a Retrofit call on the test thread and parses
 * the reply, and schoolScore reads one school's total. Some tests make an endpoint fail with
 * failWith and pass 0 before calls that are expected to succeed again.
 */
package com.ralsanor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralsanor.Element.ElementContestQuestion;
import com.ralsanor.Element.ExamAnswer;
import com.ralsanor.ServerTestBase;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.stubserver.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/**
 * ActivityContest's modes with the intents their callers build (FragmentWatch's pop quiz and parent banner;
 * nothing in the app starts ramadan, so it gets the extras the screen reads; a lesson's end starts
 * lesson_quiz, here given two lessons' questions from get_lesson_quiz), and the scoring and school rules they rest on.
 */
public class ContestTest extends ServerTestBase {

    /**
     * The duration is only put on the intent when given, so pop quiz and parent modes launch
     * without it; it travels as a String, not an int.
     */
    private ActivityContest start(String type, String seconds) {
        Intent intent = new Intent(app, ActivityContest.class).putExtra("type", type);
        if (seconds != null) {
            intent.putExtra("question_duration_in_seconds", seconds);
        }
        return launch(ActivityContest.class, intent);
    }

    /**
     * Questions arrive from the server asynchronously, so tests poll this title through waitFor
     * rather than reading it right after launch, except where the questions are handed in on the
     * intent.
     */
    private static String title(ActivityContest a) {
        return ((TextView) a.findViewById(R.id.tvActivityPlayQuestionTitle)).getText().toString();
    }

    /**
     * The order matters: the pop quiz test shows that pressing Continue with no button chosen
     * starts nothing.
     */
    private static void answer(ActivityContest a, int radio) {
        a.findViewById(radio).performClick();
        a.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
    }

    /** Waits for the next screen and takes it off the queue of started screens. */
    private Intent take(android.app.Activity a) throws Exception {
        // nextStarted only peeks, and getNextStartedActivity then removes the intent, so a second
        // take on the same screen sees the screen started after it.
        waitFor("next screen", () -> nextStarted(a) != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Blocks the test thread until the call returns, then parses the whole reply body as one JSON
     * object.
     */
    private JSONObject post(retrofit2.Call<okhttp3.ResponseBody> call) throws Exception {
        return new JSONObject(call.execute().body().string());
    }

    /**
     * Scans the school list the server returns for student 1001. It returns -1 when the id is
     * absent, so a missing school fails the equality asserts instead of throwing.
     */
    private int schoolScore(String schoolId) throws Exception {
        JSONArray schools = post(APIClient.getInterface().get_ramadan_schools("1001")).getJSONArray("result");
        for (int i = 0; i < schools.length(); i++) {
            if (schools.getJSONObject(i).getString("id").equals(schoolId)) {
                return schools.getJSONObject(i).getInt("score");
            }
        }
        return -1;
    }

    @Test
    public void popQuizAsksForAnAnswerThenSavesItAndShowsTheResult() throws Exception {
        loginAs("615000001");
        // Mode "contest" is the pop quiz; it fetches its own question, so no question list or
        // duration is passed.
        ActivityContest contest = start("contest", null);
        waitFor("question", () -> title(contest).equals("What is 12 x 12?"));
        assertTrue(visibleText(contest.getWindow().getDecorView()).contains("Tijaabi Aqoontaada"));

        // Continue without a chosen answer; settle gives any click handler time to start a screen
        // before the null check.
        contest.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        settle(300);
        assertNull("no answer chosen: stays on the question", nextStarted(contest));

        // The answer index follows the button number: rbBtn2 gives 2 here and rbBtn1 gives 1 in
        // the timer test.
        answer(contest, R.id.rbBtn2);
        Intent result = take(contest);
        assertEquals(ActivityQuizCorrectWrongActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("userAnswerIndex", 0));
        assertEquals("144", result.getStringExtra("correctAnswer"));
        // Launching the result screen with the intent it received shows whether the congrats text
        // is built from those extras.
        ActivityQuizCorrectWrongActivity shown = launch(ActivityQuizCorrectWrongActivity.class, result);
        assertTrue(visibleText(shown.getWindow().getDecorView()).contains(app.getString(R.string.congrats)));
        // The saved answer counts: the next question is the second one.
        assertEquals(802, post(APIClient.getInterface().get_contest_question("1001"))
                .getJSONArray("result").getJSONObject(0).getInt("que_id"));
    }

    @Test
    public void ramadanQuestionCountsDownAndScoresForTheStudentsSchool() throws Exception {
        loginAs("615000001");
        int before = schoolScore("1");
        // With a 30 second limit, idling 3 seconds must leave the countdown strictly between 20
        // and 30, which leaves room for the time spent loading the question.
        ActivityContest ramadan = start("ramadan", "30");
        waitFor("question", () -> title(ramadan).startsWith("How many days"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String left = ((TextView) ramadan.findViewById(R.id.countdown_textview)).getText().toString();
        assertTrue("countdown shows " + left, Integer.parseInt(left) < 30 && Integer.parseInt(left) > 20);

        answer(ramadan, R.id.rbBtn2);
        assertEquals(ActivityQuizCorrectWrongActivity.class.getName(), take(ramadan).getComponent().getClassName());
        // The logged-in student belongs to school "1", and one right answer adds exactly one to
        // that school's score.
        assertEquals(before + 1, schoolScore("1"));
    }

    @Test
    public void ramadanTimerExpiryLeavesUnansweredAndSubmitsAChosenAnswer() throws Exception {
        loginAs("615000001");
        // A 2 second limit, so idling 3 seconds runs the timer out with nothing chosen: the screen
        // goes home and finishes.
        ActivityContest idle = start("ramadan", "2");
        waitFor("question", () -> title(idle).startsWith("How many days"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), take(idle).getComponent().getClassName());
        assertTrue(idle.isFinishing());

        // This run picks rbBtn1 but never presses Continue; the expiring timer alone submits it,
        // as answer index 1.
        ActivityContest chosen = start("ramadan", "2");
        waitFor("question", () -> title(chosen).startsWith("How many days"));
        chosen.findViewById(R.id.rbBtn1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent result = take(chosen);
        assertEquals(ActivityQuizCorrectWrongActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("userAnswerIndex", 0));
        // The submitted answer adds nothing to school "1", and the server no longer offers the
        // question, since the reply lacks "result".
        assertEquals(0, schoolScore("1"));
        assertFalse(post(APIClient.getInterface().get_ramadaan_question("1001")).has("result"));
    }

    @Test
    public void aStudentWithoutSchoolChoosesOneBeforeTheRamadanQuestion() throws Exception {
        // This student has no school yet, so the ramadan mode opens a school dialog before any
        // question.
        loginAs("615000009");
        ActivityContest contest = start("ramadan", "30");
        waitFor("school dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sahan School", ((TextView) dialog.findViewById(R.id.radio_2)).getText().toString());

        // OK with no school chosen shows the toast and closes the dialog without loading a
        // question.
        dialog.findViewById(R.id.btn_okay).performClick();
        assertEquals("Fadlan School Dooro", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // A fresh launch is needed to get a new dialog; it is told apart from the first by
        // identity.
        ActivityContest again = start("ramadan", "30");
        waitFor("school dialog", () -> ShadowDialog.getLatestDialog() != dialog);
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.radio_2).performClick();
        choose.findViewById(R.id.btn_okay).performClick();
        waitFor("question", () -> title(again).startsWith("How many days"));
        String id = prefs().getString("student_id", "");
        // Choosing the second entry stores school 2 both on the server and in the shared
        // preferences as "2".
        assertEquals(2, post(APIClient.getInterface().check_school(id)).getInt("result"));
        assertEquals("2", prefs().getString("school_id", ""));
    }

    @Test
    public void parentQuestionIsGradedByItsAnswerTextAndSavedAsAListAtTheEnd() throws Exception {
        loginAs("615000002");
        // Parent mode needs no extras; the subject title is shown from the fetched question data.
        ActivityContest contest = start("parent_question", null);
        waitFor("question", () -> title(contest).equals("What is 7 x 8?"));
        assertTrue(visibleText(contest.getWindow().getDecorView()).contains("Questions For Subject Mathematics"));

        answer(contest, R.id.rbBtn2);
        Intent next = take(contest);
        // With a single question, answering it leads straight to the result screen, which shows 1
        // right out of 1 as 100.00%.
        assertEquals(ActivityQuizResult.class.getName(), next.getComponent().getClassName());
        ActivityQuizResult result = launch(ActivityQuizResult.class, next);
        String text = visibleText(result.getWindow().getDecorView());
        assertTrue(text, text.contains("Right Answers:1") && text.contains("100.00%"));

        // Pressing Continue on the result screen saves the answers and goes home. Afterwards the
        // server reports no parent question pending for student 1002.
        result.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        assertEquals(MainActivity.class.getName(), take(result).getComponent().getClassName());
        assertFalse(post(APIClient.getInterface().check_parent_question_for_student("1002")).getBoolean("result"));
    }

    @Test
    public void lessonQuizCountsRightAndWrongOverItsQuestions() throws Exception {
        loginAs("615000001");
        ArrayList<ElementContestQuestion> questions = new ArrayList<>();
        // Takes the first question of each of two lessons and converts its JSON with Gson into the
        // element type the screen reads from "questionList".
        for (String lesson : new String[]{"1001", "2002"}) {
            JSONObject q = post(APIClient.getInterface().get_lesson_quiz("1001", lesson, "lesson_quiz"))
                    .getJSONArray("result").getJSONObject(0);
            questions.add(new Gson().fromJson(q.toString(), ElementContestQuestion.class));
        }
        ActivityContest quiz = launch(ActivityContest.class, new Intent(app, ActivityContest.class)
                .putExtra("type", "lesson_quiz").putExtra("questionList", questions).putExtra("subjectName", "Science"));
        // The questions come in on the intent, so the first title is readable right after launch
        // without waiting.
        assertEquals("What is 12 x 12?", title(quiz));

        // In this mode a right answer opens a feedback dialog instead of a new screen, and closing
        // it moves to the next question.
        answer(quiz, R.id.rbBtn2);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.correct),
                ((TextView) feedback.findViewById(R.id.tvQuizCorrectWrongActivityCorrectWrongDisplay)).getText().toString());
        feedback.findViewById(R.id.close_btn).performClick();
        assertEquals("The unit of force is the", title(quiz));

        // rbBtn1 is wrong for the second question. The answers list keeps each question's correct
        // answer in asking order, and 1 right out of 2 shows as 50.00%.
        answer(quiz, R.id.rbBtn1);
        Intent next = take(quiz);
        ArrayList<ExamAnswer> answers = next.getParcelableArrayListExtra("examAnswer");
        assertEquals("144", answers.get(0).getCorrectAnswer());
        assertEquals("Newton", answers.get(1).getCorrectAnswer());
        ActivityQuizResult result = launch(ActivityQuizResult.class, next);
        String text = visibleText(result.getWindow().getDecorView());
        assertTrue(text, text.contains("Total Question:2") && text.contains("Right Answers:1") && text.contains("50.00%"));
        result.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        assertEquals(MainActivity.class.getName(), take(result).getComponent().getClassName());
        // The leaderboard row is found by phone, and it must count one right and one wrong. The
        // loop returns on the first match, and the final throw runs only if no row matches.
        JSONArray board = post(APIClient.getInterface().get_leader_board_details("1001")).getJSONArray("result");
        for (int i = 0; i < board.length(); i++) {
            if (board.getJSONObject(i).getString("phone").equals("615000001")) {
                assertEquals(1, board.getJSONObject(i).getInt("correct"));
                assertEquals(1, board.getJSONObject(i).getInt("wrong"));
                return;
            }
        }
        throw new AssertionError("no leaderboard row for the lesson quiz answers");
    }

    @Test
    public void aSingleRamadanSchoolIsOfferedAlone() throws Exception {
        // Reaches into the stub store's private data through reflection and drops the second
        // school before login, so the dialog is built from one entry.
        Field data = Store.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JsonObject) data.get(server.store())).getAsJsonArray("schools").remove(1);
        loginAs("615000009");
        ActivityContest contest = start("ramadan", "30");
        waitFor("school dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hiiraan School", ((TextView) dialog.findViewById(R.id.radio_1)).getText().toString());
        // The unused second button is hidden rather than left blank, and choosing the only school
        // still leads to the question.
        assertEquals(View.GONE, dialog.findViewById(R.id.radio_2).getVisibility());
        dialog.findViewById(R.id.radio_1).performClick();
        dialog.findViewById(R.id.btn_okay).performClick();
        waitFor("question", () -> title(contest).startsWith("How many days"));
    }

    @Test
    public void parentQuestionsAndTheirAnswersSurviveServerErrors() throws Exception {
        loginAs("615000002");
        // A 500 on the question fetch leaves the screen showing "No questions found" instead of
        // failing; passing 0 lets the next launch load normally.
        server.failWith("get_parent_generated_questions", 500);
        ActivityContest failed = start("parent_question", null);
        waitFor("no questions", () -> title(failed).equals("No questions found"));
        server.failWith("get_parent_generated_questions", 0);
        ActivityContest contest = start("parent_question", null);
        waitFor("question", () -> title(contest).equals("What is 7 x 8?"));
        answer(contest, R.id.rbBtn2);
        ActivityQuizResult result = launch(ActivityQuizResult.class, take(contest));

        // The answers aren't saved: the result screen stays, and still asks for Finish on Back.
        server.failWith("save_contest_answer_list", 500);
        result.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        waitFor("error", () -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // Back is refused with the Finish toast while the save has failed, and no screen starts.
        // Once the endpoint works again, Continue saves and goes home.
        result.onBackPressed();
        assertEquals("Fadlan Taabo Dhamaad (Finish)", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(result));
        server.failWith("save_contest_answer_list", 0);
        result.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        assertEquals(MainActivity.class.getName(), take(result).getComponent().getClassName());
    }
}
