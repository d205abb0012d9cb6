/*
 * Robolectric tests that drive MainActivity's Watch tab against the stub server. Each test logs in
 * as a phone number, may change the stub first through server.store(), failWith or stop, then
 * launches MainActivity and waits on conditions read from views, preferences or the server. It
 * then clicks rows, buttons or dialog buttons and checks the intents started, preferences, toasts
 * and server state fetched directly through APIClient. Private helpers lay out the RecyclerViews
 * so their rows exist, find alerts and custom dialogs, and use reflection to reach the stub
 * Store's data and SwipeRefreshLayout's listener.
 */
package com.ralsanor.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.onesignal.NotificationOpenedReceiver;
import com.ralsanor.ServerTestBase;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.net.ActivityContest;
import com.ralsanor.net.ActivityCourseDetails;
import com.ralsanor.net.ActivityEditProfile;
import com.ralsanor.net.ActivityEnrolledCourseDetails;
import com.ralsanor.net.ActivityPayNow;
import com.ralsanor.net.ActivityPaymentNowDetails;
import com.ralsanor.net.BuyCourseItemList;
import com.ralsanor.net.LoginActivity;
import com.ralsanor.net.MainActivity;
import com.ralsanor.net.R;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.stubserver.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The Watch tab of MainActivity, logged in, against the stub server. */
public class FragmentWatchTest extends ServerTestBase {

    /**
     * Course data counts as loaded in either of two cases: the enrolled list is shown with at
     * least one item, or the no-enrolled-courses layout is shown; && binds tighter than ||, so the
     * two cases need no extra parentheses. Waiting for invoice_data first means the profile
     * request has also answered before any test starts.
     */
    private MainActivity openWatch(String phone) throws Exception {
        loginAs(phone);
        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor("invoices", () -> prefs().contains("invoice_data"));
        // The tab hides the list until this run's course data arrives; a list kept from before counts already.
        waitFor("courses", () -> shown(main, R.id.rvFragmentWatchEnrolledCourses) && count(main, R.id.rvFragmentWatchEnrolledCourses) > 0
                || shown(main, R.id.llActivityNoEnrolledCoursesFound));
        return main;
    }

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE give false.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A list with no adapter yet counts as 0, so the condition can be polled before the tab has
     * bound its data.
     */
    private static int count(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Besides returning the text, this has a side effect that clickRow and the hot-book tests rely
     * on: a list that has not been laid out has no child views, so getChildAt would find nothing.
     */
    private static String text(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // Exact 2000 by 600 pixel specs give the list a fixed size, so only the rows that fit are
        // bound; the returned text holds only those rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 600);
        return visibleText(list);
    }

    /** Clicks the row of the carousel whose title holds the given words. */
    private static void clickRow(Activity a, int id, String title) {
        // Called only to lay the list out; the returned text is not needed.
        text(a, id);
        RecyclerView list = a.findViewById(id);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(title)) {
                // When the row has an llLinearLayoutWholeRow view, that inner view gets the click;
                // otherwise the row's own view does.
                View row = list.getChildAt(i).findViewById(R.id.llLinearLayoutWholeRow);
                (row != null ? row : list.getChildAt(i)).performClick();
                return;
            }
        }
        // The message lists every visible title, so a failed match shows what was on screen
        // instead.
        throw new AssertionError(title + " not in " + visibleText(list));
    }

    /**
     * Only the latest alert is checked, so an earlier alert with the same title that another alert
     * has replaced never matches. contentEquals compares the title's CharSequence to the String by
     * content.
     */
    private AlertDialog alertTitled(String title) throws Exception {
        waitFor("alert " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Finds a custom dialog by a view id in its layout; returns the first one showing, or null
     * when none is showing.
     */
    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    private static void clickButton(Dialog dialog, String label) {
        clickLabel(dialog.getWindow().getDecorView(), label);
    }

    /**
     * Depth-first search from the dialog's decor view for a Button whose text equals the label
     * exactly. performClick returns false when no click listener is set, so the search then goes
     * on to later buttons with the same label.
     */
    private static boolean clickLabel(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickLabel(((android.view.ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the server directly with the stored token and student id, so tests can check server
     * state such as classId apart from what the app shows.
     */
    private JSONObject profile() throws Exception {
        AppHelper h = AppHelper.getInstance();
        return new JSONObject(APIClient.getInterface().get_profile(h.getToken(), h.getStudentId(), "", "").execute().body().string())
                .getJSONObject("result");
    }

    /**
     * Store keeps its data in a private Gson JsonObject, so this reaches it by reflection and sets
     * one announcement flag to 1. It has to run before MainActivity asks for the announcement.
     */
    private void announce(String flag) throws Exception {
        Field data = Store.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JsonObject) data.get(server.store())).getAsJsonObject("announcement").addProperty(flag, 1);
    }

    @Test
    public void loadShowsNewsStudentIdCoursesAndHotBooks() throws Exception {
        MainActivity main = openWatch("615000001");
        // The student id line is only checked after the hot-book list fills, so the whole first
        // load has finished.
        waitFor("hot books", () -> count(main, R.id.rvFragmentWatchHotBooks) == 2);
        assertEquals("Your StudentID is 1001", ((TextView) main.findViewById(R.id.tvFragmentWatchCurrentUser)).getText().toString());
        assertTrue(shown(main, R.id.llFragmentWatchNewsLayout));
        assertEquals("Welcome! New Form 4 lessons every week.", ((TextView) main.findViewById(R.id.tvFragmentWatchNews)).getText().toString());
        String enrolled = text(main, R.id.rvFragmentWatchEnrolledCourses);
        assertTrue(enrolled, enrolled.contains("Form 4: Mathematics") && enrolled.contains("Form 4: Physics"));
        assertTrue(text(main, R.id.rvFragmentWatchRecommendedCourses).contains("Form 3: Biology"));
        assertTrue(text(main, R.id.rvFragmentWatchHotBooks).contains("Somali short stories"));
        // the profile: user data and invoices kept, the server switch (EnableHortel "0") on the plain URL
        assertEquals("Amina Yusuf", new JSONObject(prefs().getString("user_data", "")).getString("fullName"));
        assertFalse(AppHelper.getInstance().hasInvoices());
        // With EnableHortel "0" the app stays on server_url, so the base URL holds no "hortel".
        assertFalse(APIClient.getBase_URL().contains("hortel"));
    }

    @Test
    public void newerLoginOnAnotherDeviceLogsThisOneOut() throws Exception {
        // Logging in twice with the same phone leaves the first session the older one.
        JSONObject first = loginAs("615000001");
        loginAs("615000001");
        // Restoring the first session's ids into preferences makes this device the one that was
        // logged in earlier.
        prefs().edit().putString("session_id", first.getString("session_id")).putString("device_id", first.getString("device_id")).commit();
        MainActivity main = launch(MainActivity.class, new Intent());
        AlertDialog alert = alertTitled("Error!!");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Logging out clears the stored student id, so the default "" is returned.
        assertEquals("", prefs().getString("student_id", ""));
    }

    @Test
    public void downloadQueueWaitingAtStartIsDownloaded() throws Exception {
        server.store().grantPlan("1001", 30);
        loginAs("615000001");
        AppHelper h = AppHelper.getInstance();
        // The queue entry is created on the server first, so its id can be used in the local list
        // and checked later.
        JSONObject saved = new JSONObject(APIClient.getInterface().saveDownloadQueue(h.getToken(), h.getStudentId(), "11", "111", "1001").execute().body().string());
        String queueId = saved.getJSONObject("result").getString("id");
        // the queue as the course screen left it (get_downloadqueue_list), the download not yet started
        h.downloadQueueList.put(new JSONObject().put("id", queueId).put("lessonId", "1001").put("status", "wait").put("course_id", "11").put("lesson_title", "Lesson"));
        launch(MainActivity.class, new Intent());
        waitFor("queue entry completed", () -> {
            try {
                // The server's own queue is read, not the app's, so the test passes only once the
                // app has reported the download finished.
                JSONArray queue = new JSONObject(APIClient.getInterface().getDownloadQueueList(h.getToken(), h.getStudentId()).execute().body().string()).getJSONArray("result");
                return queue.getJSONObject(0).getString("status").equals("completed");
            } catch (Exception e) {
                // Errors count as not yet done, so the wait simply polls again.
                return false;
            }
        });
    }

    @Test
    public void choosingAClassSavesItAndReloadsTheLists() throws Exception {
        MainActivity main = openWatch("615000001");
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Form 4 is the selected tab at start because the stub student's class is 4 (see
        // errorStatusesLeaveTheTabUsableWithoutTheProgress).
        assertEquals("Form 4", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // Tab 1 is Form 3; choosing it saves classId 3 on the server and reloads both carousels.
        tabs.getTabAt(1).select();
        waitFor("Form 3 courses", () -> text(main, R.id.rvFragmentWatchEnrolledCourses).contains("Form 3: Biology"));
        assertEquals(3, profile().getInt("classId"));
        // After the switch, Form 4 courses move into the recommended carousel.
        assertTrue(text(main, R.id.rvFragmentWatchRecommendedCourses).contains("Form 4: Mathematics"));
    }

    @Test
    public void pullToRefreshKeepsAClassChangedOnTheServer() throws Exception {
        MainActivity main = openWatch("615000001");
        // Changes the class to 3 on the server without the app knowing, so the refresh below has
        // to read it, not overwrite it with the Form 4 still shown.
        APIClient.getInterface().update_profile("1", "", AppHelper.getInstance().getToken(), "Amina Yusuf", "amina@example.com", "1", "3", "1001", "").execute();
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read to start a refresh without a swipe gesture.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(main.findViewById(R.id.swipeRefresh))).onRefresh();
        waitFor("reloaded", () -> shown(main, R.id.rvFragmentWatchEnrolledCourses));
        // Gives any profile update sent by the refresh time to reach the server before classId is
        // read.
        settle(500);
        assertEquals(3, profile().getInt("classId"));
    }

    private static boolean progressShown() {
        // The progress dialog is a static field of Prograssbar, so it is read directly rather than
        // found among the shown dialogs.
        return Prograssbar.progressDialog != null && Prograssbar.progressDialog.isShowing();
    }

    private static int networkErrors(Activity a) {
        // Counts "Network error" occurrences in the visible text; limit -1 keeps empty trailing
        // pieces, so text that is just "Network error" splits into two empty strings and gives 1.
        return visibleText(a.findViewById(R.id.llSocialIconsLayout)).split("Network error", -1).length - 1;
    }

    @Test
    public void errorStatusesLeaveTheTabUsableWithoutTheProgress() throws Exception {
        // A 500 from the parent-question check must not leave the progress dialog up or the tab
        // stuck.
        server.failWith("check_parent_question_for_student", 500);
        MainActivity main = openWatch("615000001");
        settle(300);
        // The class change also fails, so the server keeps class 4 and the progress dialog must
        // still close.
        server.failWith("update_profile", 500);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        settle(500);
        assertFalse(progressShown());
        assertEquals(4, profile().getInt("classId"));
    }

    @Test
    public void networkFailureOnAHotBookOrARefreshHidesTheProgressAndSaysSo() throws Exception {
        MainActivity main = openWatch("615000001");
        waitFor("hot books", () -> count(main, R.id.rvFragmentWatchHotBooks) == 2);
        text(main, R.id.rvFragmentWatchHotBooks);
        // The stub server is stopped after the list is laid out, so the next click fails with a
        // network error, not an HTTP status.
        server.stop();
        ((RecyclerView) main.findViewById(R.id.rvFragmentWatchHotBooks)).getChildAt(1).performClick();
        // Clicking a hot book checks it on the server; with the server down, one "Network error"
        // message appears.
        waitFor("book check failed", () -> networkErrors(main) == 1);
        assertFalse(progressShown());
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(main.findViewById(R.id.swipeRefresh))).onRefresh();
        // The refresh's session check fails as well, which adds a second message.
        waitFor("session check failed", () -> networkErrors(main) == 2);
        assertFalse(progressShown());
    }

    @Test
    public void searchFiltersBothCarousels() throws Exception {
        MainActivity main = openWatch("615000001");
        // The search box keeps the id etActivityLoginFurtherDetailsReferal.
        EditText search = main.findViewById(R.id.etActivityLoginFurtherDetailsReferal);
        // Lowercase "form 3" still matches "Form 3: Biology", so the filter ignores case; no
        // enrolled Form 4 course matches, and one recommended course does.
        search.setText("form 3");
        waitFor("filtered", () -> count(main, R.id.rvFragmentWatchEnrolledCourses) == 0 && count(main, R.id.rvFragmentWatchRecommendedCourses) == 1);
        search.setText("");
        waitFor("all again", () -> count(main, R.id.rvFragmentWatchEnrolledCourses) == 2);
    }

    @Test
    public void anEmptyQueryAfterASearchShowsTheFullTitles() throws Exception {
        MainActivity main = openWatch("615000001");
        ((EditText) main.findViewById(R.id.etActivityLoginFurtherDetailsReferal)).setText("form 3");
        waitFor("filtered", () -> count(main, R.id.rvFragmentWatchEnrolledCourses) == 0);
        // The search box's empty text, filtered as when the box is cleared before that search has run.
        ((Filterable) ((RecyclerView) main.findViewById(R.id.rvFragmentWatchEnrolledCourses)).getAdapter()).getFilter().filter("");
        waitFor("all again", () -> count(main, R.id.rvFragmentWatchEnrolledCourses) == 2);
        String enrolled = text(main, R.id.rvFragmentWatchEnrolledCourses);
        assertTrue(enrolled, enrolled.contains("Form 4: Mathematics") && enrolled.contains("Form 4: Physics"));
    }

    @Test
    public void enrolledCourseWithoutInvoicesOffersPayNowAndBuyCourse() throws Exception {
        MainActivity main = openWatch("615000001");
        // Physics is enrolled but not paid for and the student has no invoices, so the click opens
        // a dialog rather than the course.
        clickRow(main, R.id.rvFragmentWatchEnrolledCourses, "Physics");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        clickButton(alert, main.getString(R.string.pay_now));
        assertEquals(ActivityPayNow.class.getName(), nextStarted(main).getComponent().getClassName());
        // Clears what is left in the started-activity queue before the second click, so the next
        // read returns only the Buy Course intent.
        shadowOf(main).getNextStartedActivity();
        clickRow(main, R.id.rvFragmentWatchEnrolledCourses, "Physics");
        clickButton(ShadowDialog.getLatestDialog(), main.getString(R.string.buy_course));
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyCourseItemList.class.getName(), buy.getComponent().getClassName());
        // Physics has course id 12; Mathematics has 11 (see boughtCourseOrPlanOpensCourseDetails).
        assertEquals(12, buy.getIntExtra("courseID", 0));
    }

    @Test
    public void boughtCourseOrPlanOpensCourseDetails() throws Exception {
        // Only course 11 is bought, so Mathematics opens directly while Physics starts nothing.
        server.store().grantCourse("1001", 11);
        MainActivity main = openWatch("615000001");
        clickRow(main, R.id.rvFragmentWatchEnrolledCourses, "Mathematics");
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCourseDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(11, details.getIntExtra("courseID", 0));
        clickRow(main, R.id.rvFragmentWatchEnrolledCourses, "Physics");
        assertNull("only course 11 was bought", shadowOf(main).getNextStartedActivity());

        server.store().grantPlan("1001", 30);
        // Switching to the Classes tab and back makes the Watch tab reload, so it picks up the
        // plan granted after the first load.
        main.findViewById(R.id.llActivityMainClassesLayout).performClick();
        main.findViewById(R.id.llActivityMainWatchLayout).performClick();
        // The plan counts only once the app has its invoices; after that every enrolled course
        // opens, including Physics.
        waitFor("plan known", () -> AppHelper.getInstance().hasInvoices() && count(main, R.id.rvFragmentWatchEnrolledCourses) == 2);
        clickRow(main, R.id.rvFragmentWatchEnrolledCourses, "Physics");
        assertEquals(12, shadowOf(main).getNextStartedActivity().getIntExtra("courseID", 0));
    }

    @Test
    public void recommendedCourseOpensCourseDetailsToLoad() throws Exception {
        MainActivity main = openWatch("615000001");
        clickRow(main, R.id.rvFragmentWatchRecommendedCourses, "Biology");
        Intent details = nextStarted(main);
        assertEquals(ActivityEnrolledCourseDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(13, details.getIntExtra("courseID", 0));
        // A recommended course goes to the enrolled-details screen with type "recommend" and sets
        // needUpdateForEnrollcourse so that screen loads it.
        assertEquals("recommend", details.getStringExtra("type"));
        assertTrue(AppHelper.getInstance().needUpdateForEnrollcourse);
    }

    @Test
    public void ownedHotBookDownloadsItsPdfOtherwisePaymentIsOffered() throws Exception {
        // Book "1" is owned; the second hot book, "2", is not, so the two clicks below take
        // different paths.
        server.store().grantBook("1001", "1");
        MainActivity main = openWatch("615000001");
        waitFor("hot books", () -> count(main, R.id.rvFragmentWatchHotBooks) == 2);
        text(main, R.id.rvFragmentWatchHotBooks);
        RecyclerView books = main.findViewById(R.id.rvFragmentWatchHotBooks);
        // The first child is the owned book; clicking it queues its PDF with the platform
        // DownloadManager.
        books.getChildAt(0).performClick();
        DownloadManager dm = main.getSystemService(DownloadManager.class);
        waitFor("PDF download", () -> shadowOf(dm).getRequestCount() == 1);
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().endsWith("/pdf/book-math.pdf"));

        books.getChildAt(1).performClick();
        // The unowned book opens the "Lacag Bixin" payment alert; accepting it starts
        // ActivityPaymentNowDetails with that book's id and price.
        AlertDialog pay = alertTitled("Lacag Bixin");
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextStarted(main);
        assertEquals(ActivityPaymentNowDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("book_id"));
        assertEquals("1.5", next.getStringExtra("amount"));
    }

    @Test
    public void missingCityAsksForTheProfile() throws Exception {
        JSONObject user = loginAs("615000001");
        // The profile is rewritten before MainActivity starts, so its first profile load finds no
        // city and shows the "Update City" alert.
        APIClient.getInterface().update_profile("0", "", user.getString("token"), "Amina Yusuf", "amina@example.com", "1", "4", "1001", "").execute();
        MainActivity main = launch(MainActivity.class, new Intent());
        alertTitled("Update City").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = nextStarted(main);
        assertEquals(ActivityEditProfile.class.getName(), edit.getComponent().getClassName());
        // isUpdate true marks the profile screen as opened to fill in a missing field.
        assertTrue(edit.getBooleanExtra("isUpdate", false));
    }

    @Test
    public void parentRequestIsAcceptedAndParentQuestionsOpenTheContest() throws Exception {
        // Student 615000002 has a parent request waiting in the stub, which shows the "Aqbal
        // Waalid" alert.
        MainActivity main = openWatch("615000002");
        alertTitled("Aqbal Waalid").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("accepted", () -> {
            try {
                return profile().getString("parentalRequestStatus").equals("Accepted");
            } catch (Exception e) {
                return false;
            }
        });
        // Once the request is accepted, the parent question bar takes the place of the search bar.
        assertTrue(shown(main, R.id.llFragmentWatchParentQuestion));
        assertFalse(shown(main, R.id.llFragmentWatchSearchBar));
        main.findViewById(R.id.tvFragmentWatchParentQuestion).performClick();
        Intent contest = nextStarted(main);
        assertEquals(ActivityContest.class.getName(), contest.getComponent().getClassName());
        assertEquals("parent_question", contest.getStringExtra("type"));
    }

    @Test
    public void announcementThenPopQuizOpensTheContest() throws Exception {
        // Both flags are set before launch, so the announcement dialog comes first and the pop
        // quiz alert only after it is closed.
        announce("isShown");
        announce("is_pop_quiz_shown");
        MainActivity main = openWatch("615000001");
        waitFor("announcement", () -> dialogWith(R.id.ann_title) != null);
        Dialog news = dialogWith(R.id.ann_title);
        assertEquals("Exams are coming", ((TextView) news.findViewById(R.id.ann_title)).getText().toString());
        news.findViewById(R.id.close_btn).performClick();
        // The pop quiz alert is looked for only after close_btn is clicked, since it follows the
        // announcement.
        alertTitled("Pop quiz").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent contest = nextStarted(main);
        assertEquals(ActivityContest.class.getName(), contest.getComponent().getClassName());
        assertEquals("contest", contest.getStringExtra("type"));
    }

    @Test
    public void ramadanOfferOnlyWithoutInvoices() throws Exception {
        announce("ramadan_pop_shown");
        openWatch("615000001");
        AlertDialog offer = alertTitled("Ramadan quiz");
        // With no invoices the Ramadan offer shows its alert, whose message is checked.
        assertEquals("Answer the Ramadan question for your school.", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the latest alert so the null check at the end refers to the second launch only.
        ShadowAlertDialog.reset();

        server.store().grantPlan("1001", 30);
        // The app already knows the plan from an earlier profile (the announcement and the profile
        // are asked for together, so either may answer first).
        AppHelper.getInstance().saveInvoiceData(profile().getJSONObject("invoice_data"));
        // Set so the Watch tab fetches its data again on the second launch.
        AppHelper.getInstance().callApiForWatchFragment = true;
        openWatch("615000001");
        settle(1000);
        // With invoices known, the Ramadan offer shows no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Taps a push carrying the server's Ramadan question and schools, as OneSignal hands a tap to its receiver, and opens what the app starts. */
    private MainActivity openRamadanPush(String studentId) throws Exception {
        // Schools and questions are put in as JSON strings, not arrays, inside the push data.
        JSONObject data = new JSONObject().put("type", "ramadan").put("question_duration_in_seconds", "60")
                .put("schools", new JSONObject(APIClient.getInterface().get_ramadan_schools(studentId).execute().body().string()).getJSONArray("result").toString())
                .put("questions", new JSONObject(APIClient.getInterface().get_ramadaan_question(studentId).execute().body().string()).getJSONArray("result").toString());
        // The payload nests the data under "custom" with an "i" id and "a" data, the layout the
        // OneSignal receiver reads from the "onesignalData" extra.
        String push = new JSONObject().put("custom", new JSONObject().put("i", "ramadan-1").put("a", data).toString()).toString();
        // Creating the receiver activity lets OneSignal handle the tap, and the app starts its
        // activities from that.
        Robolectric.buildActivity(NotificationOpenedReceiver.class, new Intent().putExtra("onesignalData", push).putExtra("androidNotificationId", 1)).create();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        // Started activities other than MainActivity are skipped until the MainActivity intent is
        // found; that intent is then launched with its extras.
        while (!open.getComponent().getClassName().equals(MainActivity.class.getName())) {
            open = shadowOf(app).getNextStartedActivity();
        }
        return launch(MainActivity.class, open);
    }

    private int ramadanScore(int school) throws Exception {
        // The school index is zero-based, so ramadanScore(1) reads the second school's score.
        return new JSONObject(APIClient.getInterface().get_ramadan_schools("1001").execute().body().string()).getJSONArray("result").getJSONObject(school).getInt("score");
    }

    @Test
    public void ramadanPushOpensTheQuizAskingForTheSchoolThenSavesTheAnswer() throws Exception {
        // Student 615000009 has not picked a school yet, so the quiz first asks for one.
        String studentId = loginAs("615000009").getString("studentID");
        int before = ramadanScore(1);
        MainActivity main = openRamadanPush(studentId);
        waitFor("school choice", () -> dialogWith(R.id.radio_2) != null);
        Dialog choose = dialogWith(R.id.radio_2);
        assertEquals("Hiiraan School", ((RadioButton) choose.findViewById(R.id.radio_1)).getText().toString());
        ((RadioButton) choose.findViewById(R.id.radio_2)).setChecked(true);
        choose.findViewById(R.id.btn_okay).performClick();
        waitFor("question", () -> ((TextView) main.findViewById(R.id.text_question)).getText().toString().startsWith("How many days"));
        assertTrue(shown(main, R.id.llActivityQuizLayout));
        // The score shown for the chosen school is still the score from before the answer.
        assertEquals(String.valueOf(before), ((TextView) main.findViewById(R.id.text_right_school_score)).getText().toString());
        ((RadioButton) main.findViewById(R.id.radio_question_1_ans2)).setChecked(true);
        main.findViewById(R.id.btn_submit_ramadan_quiz).performClick();
        waitFor("school 2 scored", () -> {
            try {
                return ramadanScore(1) == before + 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The quiz layout closes once the answer is saved.
        assertFalse(shown(main, R.id.llActivityQuizLayout));
    }

    @Test
    public void ramadanPushWithASingleSchoolOffersItAlone() throws Exception {
        Field data = Store.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JsonObject) data.get(server.store())).getAsJsonArray("schools").remove(1);
        String studentId = loginAs("615000009").getString("studentID");
        MainActivity main = openRamadanPush(studentId);
        waitFor("school choice", () -> dialogWith(R.id.radio_2) != null);
        Dialog choose = dialogWith(R.id.radio_2);
        assertEquals(View.GONE, choose.findViewById(R.id.radio_2).getVisibility());
        ((RadioButton) choose.findViewById(R.id.radio_1)).setChecked(true);
        choose.findViewById(R.id.btn_okay).performClick();
        waitFor("question", () -> ((TextView) main.findViewById(R.id.text_question)).getText().toString().startsWith("How many days"));
    }

    @Test
    public void ramadanSubmitWithoutAnswerSavesNothingAndTheCountdownGoesOn() throws Exception {
        loginAs("615000001");
        // Student 1001 already has a school in the stub, so the question comes up without a school
        // dialog.
        MainActivity main = openRamadanPush("1001");
        waitFor("question", () -> ((TextView) main.findViewById(R.id.text_question)).getText().length() > 0);
        TextView left = main.findViewById(R.id.countdown_textview);
        String shownLeft = left.getText().toString();
        // Submitting with no answer chosen only shows a toast; the layout stays and nothing is
        // sent.
        main.findViewById(R.id.btn_submit_ramadan_quiz).performClick();
        settle(500);
        assertEquals("Please select an answer", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, R.id.llActivityQuizLayout));
        // the question is still unanswered on the server
        assertEquals(1, new JSONObject(APIClient.getInterface().get_ramadaan_question("1001").execute().body().string()).getInt("status"));
        // Three seconds of looper time must change the countdown text, so the timer kept going
        // after the empty submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(shownLeft, left.getText().toString());
    }

    @Test
    public void whatsAppButtonOpensSupportChat() throws Exception {
        MainActivity main = openWatch("615000001");
        // The floating button opens an ACTION_VIEW intent to a WhatsApp chat with the support
        // number.
        main.findViewById(R.id.fab_whatsapp).performClick();
        Intent chat = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }

    @Test
    public void adShowsItsImageForItsDurationThenReportsItsPosition() throws Exception {
        MainActivity main = openWatch("615000001");
        // Waits until the ads data has a "start" slot, so the ad below is the one the server sent.
        waitFor("ads", () -> AppHelper.getInstance().getAdsJSON().has("start"));
        AppHelper h = AppHelper.getInstance();
        JSONObject ad = h.getUpdatedVideoItem("start", h.hasAdsForThisLession("start", 0));
        String[] completed = {null};
        // The callback stores the position it receives, so the test can see whether and when the
        // ad reported completion.
        AdsViewFragment ads = new AdsViewFragment("start", ad, position -> completed[0] = position);
        ads.show(main.getSupportFragmentManager(), "ads");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.getView().findViewById(R.id.ivAdsView).getVisibility() == View.VISIBLE);
        // After 9 seconds of looper time the ad is still showing, so its duration is longer than
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(completed[0]);
        // Two more seconds, 11 in total, pass its end: the fragment reports "start" and closes
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("start", completed[0]);
        assertFalse(ads.isAdded());
    }
}
