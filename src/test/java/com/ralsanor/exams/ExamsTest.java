/*
 * Runs the exam and book screens against the stub server as the seeded student 615000001. Each
 * test launches a screen, clicks a row of its recycler_exam list found by visible text, then
 * either reads the intent the click started or uses follow to assert the next activity's class and
 * launch it with the same extras. The quiz test answers each question through answer and closes
 * the verdict dialog through closeVerdict. The last test makes the subject and PDF endpoints
 * answer 500 or stops the server, and checks that each screen's progress dialog is hidden.
 */
package com.ralsanor.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.ServerTestBase;
import com.ralsanor.net.ActivityBooks;
import com.ralsanor.net.ActivityContest;
import com.ralsanor.net.ActivityExamSubject;
import com.ralsanor.net.ActivityPaymentNowDetails;
import com.ralsanor.net.ActivityQuizResult;
import com.ralsanor.net.MainActivity;
import com.ralsanor.net.R;
import com.ralsanor.retrofit.APIClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ExamsTest extends ServerTestBase {

    @Before
    public void logIn() throws Exception {
        loginAs("615000001");
    }

    /** Clicks the row of a list (recycler_exam under the given view) that shows the text. */
    private void clickRow(View root, String text) throws Exception {
        // The list only fills after the screen's network answer arrives, so the wait polls the
        // whole list's text before any row is searched.
        RecyclerView list = root.findViewById(R.id.recycler_exam);
        waitFor(text, () -> visibleText(list).contains(text));
        // Only the row views the list has attached are searched; if none of them shows the text,
        // the method returns without clicking.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(text)) {
                // The click goes to the row's national_exam_layout child, not to the row view
                // itself.
                list.getChildAt(i).findViewById(R.id.national_exam_layout).performClick();
                return;
            }
        }
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // nextStarted only peeks, so polling it leaves the intent in place; getNextStartedActivity
        // below then takes it off the queue.
        waitFor(type.getSimpleName(), () -> nextStarted(from) != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Comparing the component's class name makes a wrong target fail here rather than in a
        // later lookup on the wrong screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Launching with the started intent carries its extras (type, class_id, course_id and so
        // on) into the new screen.
        return launch(type, next);
    }

    private static View content(Activity activity) {
        // The decor view covers the whole window, so visibleText also sees text outside the
        // activity's own layout.
        return activity.getWindow().getDecorView();
    }

    @Test
    public void examsTabOpensAClassBooksAndAnExamYear() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.llActivityMainNationalExam).performClick();
        // Runs the fragment change the tab click posted, so the exam lists below exist before
        // clickRow looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(main.findViewById(R.id.llFragmentExamsBooks), "Form 4");
        // The row click starts the activity synchronously, so the intent can be taken without
        // waiting.
        Intent books = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityExamSubject.class.getName(), books.getComponent().getClassName());
        assertEquals("books", books.getStringExtra("type"));
        assertEquals("4", books.getStringExtra("class_id"));
        // Both lists belong to the same MainActivity: the books list sends class_id 4 for "Form
        // 4", the years list sends exam_year_id 2 for "2024".
        clickRow(main.findViewById(R.id.llFragmentExamsYears), "2024");
        Intent exam = shadowOf(main).getNextStartedActivity();
        assertEquals("exam", exam.getStringExtra("type"));
        assertEquals("2", exam.getStringExtra("exam_year_id"));
    }

    @Test
    public void anOwnedCoursePdfDownloads() throws Exception {
        // Student 1001 is the id the tests use for the logged-in 615000001; owning course 11 is
        // what lets the PDF click go straight to a download.
        server.store().grantCourse("1001", 11);
        ActivityExamSubject subjects = launch(ActivityExamSubject.class,
                new Intent().putExtra("type", "books").putExtra("class_id", "4"));
        clickRow(content(subjects), "Mathematics");
        ActivityBooks books = follow(subjects, ActivityBooks.class);
        clickRow(content(books), "Mathematics past papers");
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // The request count is polled because the ownership check is a network call whose answer
        // arrives on the main looper.
        waitFor("download", () -> shadowOf(downloads).getRequestCount() == 1);
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("pdf/math-past-papers.pdf"));
    }

    @Test
    public void aPdfOfACourseNotOwnedAsksForPayment() throws Exception {
        // Without grantCourse the student does not own course 11, so the same PDF row must end in
        // a payment prompt instead.
        ActivityBooks books = launch(ActivityBooks.class, new Intent().putExtra("type", "books").putExtra("course_id", "11"));
        clickRow(content(books), "Mathematics past papers");
        waitFor("payment alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Checked before the dialog is answered: nothing may be queued for download while the
        // student has not paid.
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pay = nextStarted(books);
        assertEquals(ActivityPaymentNowDetails.class.getName(), pay.getComponent().getClassName());
        // The payment screen receives the book's type, id and price from the listed PDF, here
        // academic, 31 and "1.0".
        assertEquals("academic", pay.getStringExtra("book_type"));
        assertEquals("31", pay.getStringExtra("book_id"));
        assertEquals("1.0", pay.getStringExtra("amount"));
    }

    private void answer(ActivityContest contest, String question, int option) throws Exception {
        waitFor(question, () -> visibleText(content(contest)).contains(question));
        // Moves the paused main looper's clock 1.6 s ahead so tasks the screen posted with a delay
        // up to that run before the option is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        contest.findViewById(option).performClick();
        contest.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
    }

    private static void closeVerdict(String verdict) {
        // The latest dialog is found through its close button, and getRootView widens the search
        // to all of its text.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).getRootView();
        assertTrue(visibleText(dialog).contains(verdict));
        dialog.findViewById(R.id.close_btn).performClick();
    }

    @Test
    public void aNationalExamIsGradedAndItsAnswersStored() throws Exception {
        ActivityExamSubject subjects = launch(ActivityExamSubject.class,
                new Intent().putExtra("type", "exam").putExtra("exam_year_id", "2"));
        clickRow(content(subjects), "Mathematics");
        // The subject list for exam year 2 shows Mathematics but not Physics.
        assertTrue(!visibleText(content(subjects)).contains("Physics"));
        ActivityContest contest = follow(subjects, ActivityContest.class);

        waitFor("first question", () -> visibleText(content(contest)).contains("Solve 3x = 12"));
        // Pressing continue with no option chosen must not open a verdict dialog; the null
        // close_btn shows the latest dialog is not one.
        contest.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.close_btn));
        // rbBtn2 is the right answer to 3x = 12 and rbBtn1 a wrong one for 15% of 200, giving one
        // correct and one wrong verdict.
        answer(contest, "Solve 3x = 12", R.id.rbBtn2);
        closeVerdict(app.getString(R.string.correct));
        answer(contest, "What is 15% of 200?", R.id.rbBtn1);
        closeVerdict(app.getString(R.string.wrong));
        // The math question after a text one shows only its own text and answers.
        waitFor("math question", () -> visibleText(content(contest)).contains("sqrt{81}"));
        // For a math question the text title is hidden and the option buttons carry no text of
        // their own.
        assertEquals(View.GONE, contest.findViewById(R.id.tvActivityPlayQuestionTitle).getVisibility());
        assertEquals("", ((TextView) contest.findViewById(R.id.rbBtn1)).getText().toString());
        answer(contest, "sqrt{81}", R.id.rbBtn2);

        ActivityQuizResult result = follow(contest, ActivityQuizResult.class);
        String shown = visibleText(content(result));
        // Two right answers out of three questions: 2 / 3 = 66.67%.
        assertTrue(shown, shown.contains("Right Answers:2") && shown.contains("66.67%"));
        result.findViewById(R.id.llActivityPlayQuestionActivityContinue).performClick();
        waitFor("home", () -> nextStarted(result) != null);
        assertEquals(MainActivity.class.getName(), nextStarted(result).getComponent().getClassName());

        // The server's leaderboard row for student 1001 shows the answers were sent: two correct,
        // one wrong.
        JSONArray board = new JSONObject(APIClient.getInterface().get_leader_board_details("1001").execute()
                .body().string()).getJSONArray("result");
        assertEquals(2, board.getJSONObject(0).getInt("correct"));
        assertEquals(1, board.getJSONObject(0).getInt("wrong"));
    }

    private void progressHidden() throws Exception {
        // Assumes a dialog has already been shown; the latest dialog is taken to be the screen's
        // progress dialog.
        waitFor("progress hidden", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the exam subjects, the book courses and the PDF list in turn, each until its progress is hidden. */
    private void openEachAndSeeTheProgressHidden(Intent exam, Intent bookCourses, Intent pdfs) throws Exception {
        launch(ActivityExamSubject.class, exam);
        progressHidden();
        launch(ActivityExamSubject.class, bookCourses);
        progressHidden();
        launch(ActivityBooks.class, pdfs);
        progressHidden();
    }

    @Test
    public void failedSubjectAndPdfRequestsHideTheProgress() throws Exception {
        Intent exam = new Intent().putExtra("type", "exam").putExtra("exam_year_id", "2");
        Intent bookCourses = new Intent().putExtra("type", "books").putExtra("class_id", "4");
        Intent pdfs = new Intent().putExtra("type", "books").putExtra("course_id", "11");
        // Each endpoint the three screens call first answers 500, so every screen goes through its
        // error path.
        server.failWith("get_courses", 500);
        server.failWith("get_book_courses", 500);
        server.failWith("get_course_pdfs", 500);
        openEachAndSeeTheProgressHidden(exam, bookCourses, pdfs);

        // Without the server: the ownership check of a listed PDF, then each list.
        server.failWith("get_course_pdfs", 0);
        ActivityBooks books = launch(ActivityBooks.class, pdfs);
        waitFor("pdfs", () -> visibleText(content(books)).contains("Mathematics past papers"));
        // The server stops after the list is shown, so the row click's ownership request fails on
        // the network and shows the network_error toast.
        server.stop();
        clickRow(content(books), "Mathematics past papers");
        progressHidden();
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // All three screens are opened again with no server at all, reaching their failure path
        // through a connection error instead of a 500.
        openEachAndSeeTheProgressHidden(exam, bookCourses, pdfs);
    }
}
