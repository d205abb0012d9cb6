/*
 * Sends one purchase to the server, in one or two requests. onCreate fixes the amount and ids,
 * depending on type, from the intent extras, AppHelper's course cart or the stored user data; the
 * pay button then reads the phone number and chosen method. Mobile money goes straight to process.
 * eDahab and card first create a transaction, and answer feeds its id into process. process picks
 * the endpoint by type, and answer shows the final result, logs out on status -10 and opens a
 * bought book.
 */
package com.ralsanor.net;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.irozon.sneaker.Sneaker;
import com.ralsanor.Adapter.SponserListAdapter;
import com.ralsanor.Element.CourseList;
import com.ralsanor.Element.ElementPay;
import com.ralsanor.Element.SponserItem;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pays for what the caller chose: a plan (type pay, quiz or chatGPT with elementPay), the courses
 * selected in BuyCourseItemList (buy_course) or a book (books). The user picks mobile money, eDahab
 * or card and gives the mobile number; the server's answer is shown as it comes.
 */
public class ActivityPaymentNowDetails extends AppCompatActivity {

    UserService userService;
    /**
     * Filled once in onCreate; the ids that do not apply to the current type stay empty strings
     * and are still sent to the card payment intent.
     */
    String type, amount, planId = "", classId = "", sponserId = "", bookId = "", bookType = "";
    /**
     * Stays 0 for books, course purchases and chatGPT plans.
     */
    int days = 0;
    EditText etActivityPaymentNowDetailsPhone;
    RadioGroup rgActivityPaymentNowDetailsMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_now_details);
        userService = APIClient.getInterface();
        type = getIntent().getStringExtra("type");
        // The type extra is required here; every type other than books and buy_course expects a
        // serializable ElementPay extra.
        if (type.equals("books")) {
            amount = getIntent().getStringExtra("amount");
            bookId = getIntent().getStringExtra("book_id");
            bookType = getIntent().getStringExtra("book_type");
        } else if (type.equals("buy_course")) {
            // The course total comes from AppHelper's shared cart rather than the intent, so the
            // cart must be filled before this screen opens.
            amount = String.valueOf(AppHelper.getInstance().getTotalCoursePrice());
            classId = userData("classId");
        } else {
            ElementPay elementPay = (ElementPay) getIntent().getSerializableExtra("elementPay");
            amount = elementPay.getAmount();
            planId = String.valueOf(elementPay.getId());
            classId = elementPay.getClassId();
            // chatGPT plans carry a try count in the days slot.
            if (!type.equals("chatGPT"))
                days = Integer.parseInt(elementPay.getDays());
        }
        ((TextView) findViewById(R.id.tvActivityPaymentNowDetailsAmount)).setText("$" + amount);
        etActivityPaymentNowDetailsPhone = findViewById(R.id.etActivityPaymentNowDetailsPhone);
        rgActivityPaymentNowDetailsMethod = findViewById(R.id.rgActivityPaymentNowDetailsMethod);
        findViewById(R.id.ivActivityPaymentNowDetailsBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mcvActivityPaymentNowDetailsPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // The sponsor section starts hidden, and only loadSponsers shows it, for pay plans that
        // have at least one sponsor.
        findViewById(R.id.llActivityPaymentNowDetailsSponser).setVisibility(View.GONE);
        if (type.equals("pay"))
            loadSponsers();
    }

    /**
     * Reads one field of the user_data JSON saved at login; a missing key gives "" from optString,
     * and unparseable data gives "" from the catch, so callers never get null.
     */
    private String userData(String key) {
        try {
            return new JSONObject(getSharedPreferences("Qalam", MODE_PRIVATE).getString("user_data", "{}")).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    private void showMessage(String message, boolean success) {
        Sneaker.with((ViewGroup) findViewById(R.id.llActivityPaymentNowDetailsMain))
                .setTitle(success ? getString(R.string.success) : "Error!!")
                .setMessage(message, R.color.colorWhite)
                .setDuration(3000)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setCornerRadius(10, 5)
                .sneak(success ? R.color.success : R.color.error);
    }

    /**
     * Clears the login flag, marks the session as expired and restarts at LoginActivity with a
     * cleared task, so no earlier screen stays behind.
     */
    private void sessionExpired() {
        SharedPreferences sh = getSharedPreferences("Qalam", MODE_PRIVATE);
        sh.edit().putInt("loginSession", 0).commit();
        sh.edit().putBoolean("sessionexpired", true).commit();
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    // Plans may be paid for by a sponsor: the list comes from get_sponserlist, choosing one is optional.
    private void loadSponsers() {
        userService.loadSponsers(AppHelper.getInstance().getToken(), AppHelper.getInstance().getStudentId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    // -10 is treated as session expired here and in answer; the sponsor list is
                    // not read in that case.
                    if (Integer.parseInt(obj.getString("status")) == -10) {
                        sessionExpired();
                        return;
                    }
                    List<SponserItem> sponsers = new Gson().fromJson(obj.getJSONArray("result").toString(), new TypeToken<List<SponserItem>>() {}.getType());
                    // With no sponsors the section stays hidden and sponserId keeps "", which
                    // process_sponser_payment then receives.
                    if (sponsers.isEmpty())
                        return;
                    RecyclerView rvActivityPaymentNowDetailsSponser = findViewById(R.id.rvActivityPaymentNowDetailsSponser);
                    rvActivityPaymentNowDetailsSponser.setLayoutManager(new LinearLayoutManager(ActivityPaymentNowDetails.this));
                    rvActivityPaymentNowDetailsSponser.setAdapter(new SponserListAdapter(ActivityPaymentNowDetails.this, sponsers, null,
                            item -> sponserId = String.valueOf(item.getId())));
                    findViewById(R.id.llActivityPaymentNowDetailsSponser).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failure is only logged and the section stays hidden; paying still works without
                // a sponsor.
                Log.e("loadSponsers", "onFailure " + t.getLocalizedMessage());
            }
        });
    }

    private void pay() {
        String phone = etActivityPaymentNowDetailsPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            showMessage(getResources().getString(R.string.enter_phone_number), false);
            return;
        }
        Prograssbar.showCustomProgress(this);
        // With no button checked the id is -1, which falls into the mobile-money branch, so mobile
        // money is also the default.
        int method = rgActivityPaymentNowDetailsMethod.getCheckedRadioButtonId();
        // eDahab and card first open a transaction (an invoice, a payment intent) whose id the
        // payment call then carries; mobile money is charged by the payment call itself.
        if (method == R.id.rbActivityPaymentNowDetailsEdahab) {
            // eDahab takes the amount as a number, e.g. "4.99" becomes 4.99; transKey "invoice_id"
            // names the result field passed on.
            userService.create_edahab_invoice(phone, Double.parseDouble(amount)).enqueue(answer(phone, "edahab", "invoice_id"));
        } else if (method == R.id.rbActivityPaymentNowDetailsCard) {
            // The intent is created with the full purchase details, and transKey "id" tells answer
            // which result field holds the transaction id.
            userService.create_stripe_payment_intent(AppHelper.getInstance().getStudentId(), amount, type, "card", classId, days,
                    bookId, bookType, planId).enqueue(answer(phone, "card", "id"));
        } else {
            process(phone, "mobile_money", "");
        }
    }

    private void process(String phone, String platform, String transId) {
        String studentId = AppHelper.getInstance().getStudentId();
        String token = AppHelper.getInstance().getToken();
        Call<ResponseBody> call;
        // Unlisted types, pay among them, fall to default and use the sponsor payment.
        switch (type) {
            case "books":
                call = userService.process_books_payment(phone, amount, studentId, platform, transId, bookId, bookType);
                break;
            case "buy_course":
                // Selected course ids are joined with commas, e.g. courses 12 and 15 give "12,15".
                List<String> ids = new ArrayList<>();
                for (CourseList course : AppHelper.getInstance().selectedCourse)
                    ids.add(course.id);
                // The referral code comes from the stored user data and is "" when absent.
                call = userService.processCoursePayment(studentId, phone, amount, "USD", 0, TextUtils.join(",", ids),
                        userData("invite_referal"), classId, platform, transId);
                break;
            case "quiz":
                call = userService.process_quiz_payment(token, phone, planId, "USD", studentId, classId, platform, transId);
                break;
            case "chatGPT":
                call = userService.process_chatGPT_payment(phone, planId, "USD", studentId, platform, transId);
                break;
            default:
                call = userService.process_sponser_payment(token, phone, planId, "USD", studentId,
                        userData("invite_referal"), classId, sponserId, platform, transId);
        }
        // A null transKey makes answer treat this as the final step and show its result instead of
        // calling process again.
        call.enqueue(answer(phone, platform, null));
    }

    /**
     * With transKey, a successful answer goes on to the payment call with result.transKey as the
     * transaction id; otherwise the answer's message is shown.
     */
    private Callback<ResponseBody> answer(final String phone, final String platform, final String transKey) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("payment:response...-- ", "-->" + res);
                    JSONObject obj = new JSONObject(res);
                    // A non-numeric status throws into the catch, which hides the progress.
                    int status = Integer.parseInt(obj.getString("status"));
                    // On a first-step success the progress stays shown, since process starts the
                    // second call at once; e.g. an eDahab answer with status "1" and
                    // result.invoice_id "7" leads to process(phone, "edahab", "7"). A first step
                    // that fails falls through and shows its message without paying.
                    if (status == 1 && transKey != null) {
                        process(phone, platform, obj.getJSONObject("result").getString(transKey));
                        return;
                    }
                    // Every path from here ends the flow, so the progress is hidden once before
                    // any of them.
                    Prograssbar.hideCustomProgress();
                    if (status == -10) {
                        sessionExpired();
                        return;
                    }
                    // After a failed first step this shows the invoice or intent error; otherwise
                    // it shows the payment's own message.
                    showMessage(obj.getString("message"), status == 1);
                    // A paid book opens at once; PDFView downloads it.
                    if (status == 1 && type.equals("books")) {
                        // The PDF link comes from this screen's own intent, and the file name is
                        // built from the book id, e.g. "book_42".
                        startActivity(new Intent(ActivityPaymentNowDetails.this, PDFView.class)
                                .putExtra("url", getIntent().getStringExtra("pdf_link"))
                                .putExtra("filename", "book_" + bookId));
                    }
                } catch (Exception e) {
                    Prograssbar.hideCustomProgress();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();
                showMessage(getResources().getString(R.string.network_error), false);
            }
        };
    }
}
