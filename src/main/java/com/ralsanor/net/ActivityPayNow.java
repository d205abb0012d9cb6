/*
 * Loads a list of payment plans, shows them in a horizontal list and opens a details screen for
 * the plan the user taps. The "type" extra, kept in paymentType, picks one of three plan sources.
 * It also picks how each returned record is read, and it is passed on to the details screen.
 * getAllPlan shows a progress indicator, hides the content views and starts one request; each of
 * the three callbacks hands an HTTP response to bindResponse, which hides the indicator and
 * reveals either the plan list or the no-plan view. While the screen is in the foreground, a
 * connectivity receiver backs out of it when the network is lost.
 */
package com.ralsanor.net;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ralsanor.Adapter.AdapterPay;
import com.ralsanor.Element.ElementPay;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.helper.NetworkChangeReceiver;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityPayNow extends AppCompatActivity {

    RecyclerView rvActivityPayNow;
    MaterialCardView mcvActivityPayNowPlanLayout;
    UserService userService;

    LinearLayout llActivityMainLayout;
    LinearLayout llActivityPayNoPlanFound;

    MixpanelAPI mixpanelAPI;
    /**
     * Defaults to "pay" and is replaced in onCreate only by a non-empty "type" extra, so it is
     * never null. "quiz" and "chatGPT" select the alternate sources and record shapes; any other
     * value takes the default request.
     */
    private String paymentType = "pay";

    private Boolean isQuizType(){
        if(paymentType.equals("quiz")){
            return true;
        }
        return false;
    }

    private boolean isChatGPTType(){
        return paymentType.equals("chatGPT");
    }

    /**
     * Runs on each connectivity broadcast; when AppHelper reports no network, it leaves the screen
     * through showOffline.
     */
    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (AppHelper.getInstance().isNetworkAvailable(context)) {
                Log.d("Wifi state", "wifi has connected");
            } else {
                Log.d("Wifi state", "wifi not connected");
                showOffline();
            }
        }
    };

    /**
     * Goes back instead of showing an offline message, so losing the network while plans load or
     * are shown closes this screen.
     */
    private void showOffline() {
        onBackPressed();
    }

    /* Connectivity Override Functions */

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver is live only while the
        // screen is in the foreground. CONNECTIVITY_ACTION is a sticky broadcast, so registering
        // also delivers the current state at once, and resuming while offline leaves the screen
        // right away.
        registerNetworkBroadcastForNougat();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkChanges();
    }

    private void registerNetworkBroadcastForNougat() {
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void unregisterNetworkChanges() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught and only printed.
        try {
            if (mNetworkReceiver != null)
                unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /* Connectivity Override END */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_now);

        // Tags crash reports with the student id held by AppHelper.
        FirebaseCrashlytics.getInstance().setUserId(AppHelper.getInstance().getStudentId());

        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        // Records one Mixpanel event, named after this class, each time the screen is created.
        mixpanelAPI.track(ActivityPayNow.class.getName());

        mcvActivityPayNowPlanLayout = findViewById(R.id.mcvActivityPayNowPlanLayout);
        rvActivityPayNow = findViewById(R.id.rvActivityPayNow);
        llActivityMainLayout = findViewById(R.id.llActivityMainLayout);
        llActivityPayNoPlanFound = findViewById(R.id.llActivityPayNoPlanFound);

        // TextUtils.isEmpty is true for both null and "", so a missing or empty extra keeps the
        // default "pay".
        if (!TextUtils.isEmpty(getIntent().getStringExtra("type")))
            paymentType = getIntent().getStringExtra("type");

        // The title is replaced only for quiz and chatGPT; other types keep the title set in the
        // layout.
        if(isQuizType()){
            TextView title = findViewById(R.id.title);
            title.setText(R.string.paynow_quiz);
        }

        if(isChatGPTType()){
            TextView title = findViewById(R.id.title);
            title.setText(R.string.paynow_chatgpt);
        }

        // The back icon finishes the activity. getAllPlan runs last, after userService is set,
        // because the default request path uses it.
        try {
            userService = APIClient.getInterface();
            findViewById(R.id.ivActivityEditProfileBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            getAllPlan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAllPlan() {

        try {
            // All three content views start hidden; bindResponse makes at most one of them
            // visible.
            llActivityPayNoPlanFound.setVisibility(View.GONE);
            rvActivityPayNow.setVisibility(View.GONE);
            mcvActivityPayNowPlanLayout.setVisibility(View.GONE);
            Prograssbar.showCustomProgress(this);
            SharedPreferences sharedPreferences = getSharedPreferences("Qalam", MODE_PRIVATE);
            String classId = "";
            // classId stays "" when no user data is stored. When user data is stored, getString
            // throws if "classId" is absent, and the catch below only prints the error.
            if (!sharedPreferences.getString("user_data", "").isEmpty()) {
                JSONObject userDataObject = new JSONObject(sharedPreferences.getString("user_data", ""));
                classId = userDataObject.getString("classId");
            }

            // The quiz and chatGPT branches return early, so only the default type sends the
            // request below.
            if(isQuizType()){
                getQuizPlans();
                return;
            }

            if(isChatGPTType()){
                getChatGPTPlans();
                return;
            }

            Log.d("Paynnow", "Plans" + APIClient.getServerUrl());

            // Sends the token, the stored student id and classId. Retrofit delivers Android
            // callbacks on the main thread, so bindResponse can touch views directly.
            userService.get_price_exchange(
                    AppHelper.getInstance().getToken(),
                    sharedPreferences.getString("student_id", ""),
                    classId
            ).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    bindResponse(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Prograssbar.hideCustomProgress();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getQuizPlans(){
        // Quiz plans take the class from the "classID" extra, not from the stored user data.
        String classID = getIntent().getStringExtra("classID");

        AppHelper.getInstance().getQuizPrices(classID, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                bindResponse(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();
            }
        });
    }

    public void getChatGPTPlans(){
        AppHelper.getInstance().getChatGPTPrices(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                bindResponse(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();
            }
        });
    }

    private void bindResponse(Response<ResponseBody> response){
        // Only successful HTTP responses are bound. The progress indicator is hidden here rather
        // than in each caller; an HTTP error status only hides it, as a failed request does.
        if (response.isSuccessful()) {
            Prograssbar.hideCustomProgress();
            llActivityMainLayout.setVisibility(View.VISIBLE);
            try {
                // The body can be read only once, so it is kept in result for logging and parsing.
                String result = response.body().string();
                Log.e("response...-- ", "-->" + result);
                final ArrayList<ElementPay> elementPays = new ArrayList<>();

                JSONObject jsonObject = new JSONObject( result);
                // A status of -10 means the session expired. The code clears loginSession, sets
                // sessionexpired, and opens LoginActivity in a new, cleared task so the user
                // cannot navigate back here.
                if ( Integer.parseInt( jsonObject.getString("status") ) == -10) {
                    SharedPreferences sharedPreferences = getSharedPreferences("Qalam", MODE_PRIVATE);
                    sharedPreferences.edit().putInt("loginSession", 0).commit();
                    sharedPreferences.edit().putBoolean("sessionexpired", true).commit();
                    Intent move = new Intent(ActivityPayNow.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(move);
                    finish();
                } else {
                    // Only status 1 with a non-empty price_list fills the list. For example,
                    // {"status":1,"price_list":[]} or {"status":0} shows the no-plan view.
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        mcvActivityPayNowPlanLayout.setVisibility(View.VISIBLE);
                        JSONArray array = jsonObject.getJSONArray("price_list");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject price_list = array.getJSONObject(i);
                                // Default and quiz records are read field by field. A chatGPT
                                // record supplies planid, Price, PlanName and Plan_count in the
                                // constructor slots that take id, amount, name and days in the
                                // other branch. Its type is fixed to "chatGPT" and the other slots
                                // are "".
                                if(!isChatGPTType()) {
                                    elementPays.add(new ElementPay(price_list.getInt("id"),
                                            price_list.getString("type"),
                                            price_list.getString("amount"),
                                            price_list.getString("name"),
                                            price_list.getString("datechanged"),
                                            price_list.getString("PaymentMethod"),
                                            price_list.getString("days"),
                                            price_list.getString("rateAmount"),
                                            price_list.getString("classId")
                                    ));
                                }else{
                                    //chatgpt tokens
                                    elementPays.add(new ElementPay(
                                            price_list.getInt("planid"),
                                            "chatGPT",
                                            price_list.getString("Price"),
                                            price_list.getString("PlanName"),
                                            "",
                                            "",
                                            price_list.getString("Plan_count"),
                                            "",
                                            ""
                                    ));
                                }
                            }

                            rvActivityPayNow.setVisibility(View.VISIBLE);
                            // The click handler looks up the tapped plan by position in the same
                            // final list that the adapter was built from. It forwards that plan
                            // and paymentType to the details screen, then finishes, so going back
                            // from details does not return to this list.
                            AdapterPay adapterPay = new AdapterPay(this, elementPays, new AdapterPay.DashboardListeners() {
                                @Override
                                public void rowClick(View view, int pos) {
                                    ElementPay elementPay = elementPays.get(pos);

                                    Intent intent = new Intent(ActivityPayNow.this, ActivityPaymentNowDetails.class);
                                    intent.putExtra("elementPay", elementPay);
                                    intent.putExtra("type", paymentType);

                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            // Plans are laid out horizontally, in the order the server returned
                            // them.
                            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);


                            rvActivityPayNow.setLayoutManager(layoutManager);
                            rvActivityPayNow.setAdapter(adapterPay);
                            rvActivityPayNow.setLayoutManager(layoutManager);
                        }else{
                            llActivityPayNoPlanFound.setVisibility(View.VISIBLE);
                        }
                    }else {
                        llActivityPayNoPlanFound.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // For an HTTP error status, only the indicator is hidden, so the content views stay
            // hidden.
            Prograssbar.hideCustomProgress();
        }
    }


}
