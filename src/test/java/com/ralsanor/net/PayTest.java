/*
 * Checks the payment screens against the test server: the plan list in ActivityPayNow, the details
 * screen that asks for a phone number and shows sponsors, the course picker that totals the chosen
 * courses, and the billing screen with the current plan and its history. Tests move between
 * screens by taking the intent the previous activity started and launching it by hand. Afterwards
 * they read the profile from the server to confirm that an unpaid payment granted nothing.
 * SettingTest also uses the static tapRow helper.
 */
package com.ralsanor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.ElementPay;
import com.ralsanor.ServerTestBase;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.retrofit.APIClient;

import org.json.JSONObject;
import org.junit.Test;

public class PayTest extends ServerTestBase {

    /**
     * Text the details screen shows when the server reports the payment as not completed; each
     * payment test waits for it.
     */
    static final String UNPAID = "Payment was not completed";

    /** Taps the row of the list that shows the text. */
    static void tapRow(RecyclerView list, String text) {
        // Scans only the rows currently laid out as children, so a row that is not laid out is
        // never found. The first row whose text contains the string is chosen, and the click goes
        // to its llLinearLayoutWholeRow view when it has one, otherwise to the row itself. If
        // nothing matches, the AssertionError message contains the whole list's text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(text)) {
                View row = list.getChildAt(i).findViewById(R.id.llLinearLayoutWholeRow);
                (row == null ? list.getChildAt(i) : row).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in the list: " + visibleText(list));
    }

    String screen(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    /** Opens the plans of the type and taps the named plan; returns the screen it opens. */
    Intent choosePlan(String type, String plan) throws Exception {
        // Passes the plan type (null for the regular plans) and classID 4, waits for the list to
        // fill, taps the named plan and returns the intent that tap started, or null if it started
        // none.
        ActivityPayNow payNow = launch(ActivityPayNow.class, new Intent().putExtra("type", type).putExtra("classID", "4"));
        RecyclerView plans = payNow.findViewById(R.id.rvActivityPayNow);
        waitFor("plans", () -> plans.getChildCount() > 0);
        tapRow(plans, plan);
        return nextStarted(payNow);
    }

    JSONObject profile() throws Exception {
        // Reads the profile directly through the API with the app's current token and student
        // 1001, bypassing the UI, and returns its result object.
        return new JSONObject(APIClient.getInterface().get_profile(com.ralsanor.helper.AppHelper.getInstance().getToken(),
                "1001", "", "").execute().body().string()).getJSONObject("result");
    }

    @Test
    public void planPaymentAsksForTheNumberThenShowsTheUnpaidAnswerAndGrantsNothing() throws Exception {
        loginAs("615000001");
        // The yearly plan opens the details screen as type pay, with an amount of 40 on the
        // serialized ElementPay.
        Intent next = choosePlan(null, "yearly");
        assertEquals(ActivityPaymentNowDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("pay", next.getStringExtra("type"));
        assertEquals("40", ((ElementPay) next.getSerializableExtra("elementPay")).getAmount());

        ActivityPaymentNowDetails details = launch(ActivityPaymentNowDetails.class, next);
        waitFor("sponsors", () -> screen(details).contains("Parents Association"));
        assertTrue(screen(details).contains("$40"));
        // The first Pay click, with the phone box empty, only prompts for a number; the second,
        // with a number typed, goes to the server.
        details.findViewById(R.id.mcvActivityPaymentNowDetailsPay).performClick();
        assertTrue(screen(details).contains(details.getString(R.string.enter_phone_number)));

        ((EditText) details.findViewById(R.id.etActivityPaymentNowDetailsPhone)).setText("615000001");
        details.findViewById(R.id.mcvActivityPaymentNowDetailsPay).performClick();
        waitFor("the server's answer", () -> screen(details).contains(UNPAID));
        // After the unpaid answer the invoice status stays 0 and plan_end_date stays empty.
        assertEquals(0, profile().getInt("invoice_status"));
        assertEquals("", profile().getJSONObject("invoice_data").getString("plan_end_date"));
    }

    @Test
    public void aPlanListErrorHidesTheProgress() throws Exception {
        loginAs("615000001");
        // A failed price-list call must still hide the progress dialog; the test treats a null
        // static Prograssbar.progressDialog as hidden.
        server.failWith("get_price_exchange", 500);
        launch(ActivityPayNow.class, new Intent());
        waitFor("the progress hidden", () -> Prograssbar.progressDialog == null);
    }

    @Test
    public void quizAndChatPlansComeFromTheirOwnPriceLists() throws Exception {
        loginAs("615000001");
        // The quiz and chatGPT types load separate price lists: the $2 quiz plan has id 11, and
        // the "100 questions" chat plan has amount 4 with 100 in its days field.
        Intent quiz = choosePlan("quiz", "$2");
        assertEquals("quiz", quiz.getStringExtra("type"));
        assertEquals(11, ((ElementPay) quiz.getSerializableExtra("elementPay")).getId());

        Intent chat = choosePlan("chatGPT", "100 questions");
        assertEquals("chatGPT", chat.getStringExtra("type"));
        ElementPay plan = (ElementPay) chat.getSerializableExtra("elementPay");
        assertEquals("4", plan.getAmount());
        assertEquals("100", plan.getDays());

        ActivityPaymentNowDetails details = launch(ActivityPaymentNowDetails.class, chat);
        ((EditText) details.findViewById(R.id.etActivityPaymentNowDetailsPhone)).setText("615000001");
        details.findViewById(R.id.mcvActivityPaymentNowDetailsPay).performClick();
        waitFor("the server's answer", () -> screen(details).contains(UNPAID));
        // The sponsor section stays hidden for the chat plan, whereas the yearly plan above showed
        // sponsors.
        assertEquals(View.GONE, details.findViewById(R.id.llActivityPaymentNowDetailsSponser).getVisibility());
    }

    @Test
    public void buyCoursesPreselectsTheTappedCourseTotalsTheChoiceAndPaysByEdahab() throws Exception {
        loginAs("615000001");
        // Opening the screen with courseID 11 preselects that course, so before any tap the total
        // reads 5.0. Only the current class's courses are listed, so Biology is not there.
        BuyCourseItemList buy = launch(BuyCourseItemList.class, new Intent().putExtra("courseID", 11));
        RecyclerView list = buy.findViewById(R.id.courseItemList);
        TextView total = buy.findViewById(R.id.priceLabel);
        waitFor("course prices", () -> visibleText(list).contains("Physics"));
        assertEquals("Total cost:  $ 5.0", total.getText().toString());
        assertFalse(visibleText(list).contains("Biology"));

        // The total follows the selection: 5.0 preselected, 9.0 after Physics, then 7.0 after
        // tapping the Form 3 row and choosing Biology and Mathematics. settle(200) gives the list
        // time to rebind after the Form 3 tap before its rows are searched.
        tapRow(list, "Physics");
        assertEquals("Total cost:  $ 9.0", total.getText().toString());
        tapRow(list, "Form 3");
        settle(200);
        tapRow(list, "Biology");
        tapRow(list, "Mathematics");
        assertEquals("Total cost:  $ 7.0", total.getText().toString());

        // Next passes the choice on as type buy_course; the details screen shows $7.0, and the
        // test pays through the Edahab radio button.
        buy.findViewById(R.id.next).performClick();
        Intent next = nextStarted(buy);
        assertEquals(ActivityPaymentNowDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("buy_course", next.getStringExtra("type"));
        ActivityPaymentNowDetails details = launch(ActivityPaymentNowDetails.class, next);
        assertTrue(screen(details).contains("$7.0"));
        details.findViewById(R.id.rbActivityPaymentNowDetailsEdahab).performClick();
        ((EditText) details.findViewById(R.id.etActivityPaymentNowDetailsPhone)).setText("615000001");
        details.findViewById(R.id.mcvActivityPaymentNowDetailsPay).performClick();
        waitFor("the server's answer", () -> screen(details).contains(UNPAID));
        // No course is granted after the unpaid answer: course_ids stays empty.
        assertEquals(0, profile().getJSONObject("invoice_data").getJSONArray("course_ids").length());
    }

    @Test
    public void billingShowsDaysLeftAndTheHistoryAndBackClosesWhenOpenedFromSettings() throws Exception {
        loginAs("615000001");
        // grantPlan gives student 1001 a 30-day plan, so Billing shows two history rows. Days left
        // may read 29 or 30, depending on how the time between the grant and the display rounds.
        server.store().grantPlan("1001", 30);
        ActivityBilling billing = launch(ActivityBilling.class, new Intent().putExtra("isFromSettings", true));
        RecyclerView history = billing.findViewById(R.id.rvSubscriptionPlansPrevious);
        waitFor("history", () -> history.getChildCount() == 2);
        assertTrue(((TextView) billing.findViewById(R.id.tvActivityBillingDaysLeft)).getText().toString().matches("29|30"));
        assertEquals("$5", ((TextView) billing.findViewById(R.id.tvActivityBillingYourPlan)).getText().toString());
        assertTrue(visibleText(history).contains("30 days"));
        // When the screen was opened from settings, Back only finishes it and starts nothing.
        billing.onBackPressed();
        assertTrue(billing.isFinishing());
        assertEquals(null, nextStarted(billing));
    }

    @Test
    public void anExpiredPlanShowsExpiredAndBackGoesToMain() throws Exception {
        loginAs("615000001");
        // A plan with a negative day count shows Expired. Without isFromSettings, Back starts
        // MainActivity instead of only finishing.
        server.store().grantPlan("1001", -2); // a plan that ended two days ago
        ActivityBilling billing = launch(ActivityBilling.class, new Intent());
        TextView left = billing.findViewById(R.id.tvActivityBillingDaysLeft);
        waitFor("plan", () -> left.getText().toString().equals("Expired"));
        billing.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(billing).getComponent().getClassName());
    }

    @Test
    public void noPlanShowsNoBillingFound() throws Exception {
        // With no plan granted, the no-billing layout is shown and the main billing layout is
        // gone.
        loginAs("615000001");
        ActivityBilling billing = launch(ActivityBilling.class, new Intent().putExtra("isFromSettings", true));
        waitFor("answer", () -> billing.findViewById(R.id.llActivityBillingNoBillingFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, billing.findViewById(R.id.llActivityBillingMainLayout).getVisibility());
    }
}
