/*
 * Shows the signed-in student's billing history. onCreate hides both the list layout and the
 * empty-state layout, then getAllBilling asks the billing endpoint for the history using the
 * stored token and student id. bindResponse parses the JSON reply into a RecyclerView list, and
 * the first record also fills the plan summary with the time left and the amount. A status of -10
 * clears the session flags and restarts at LoginActivity. A connectivity receiver is active only
 * between onResume and onPause, and losing the network leaves the screen the same way Back does.
 */
package com.ralsanor.net;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ralsanor.Adapter.AdapterNotification;
import com.ralsanor.Adapter.AdapterPreviousBilling;
import com.ralsanor.Element.ElementPreviousBilling;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.helper.NetworkChangeReceiver;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityBilling extends AppCompatActivity {

    UserService userService;
    private LinearLayout llActivityBillingMainLayout;
    private LinearLayout llActivityBillingNoBillingFound;
    Boolean isFromSettings = false;
    AdapterNotification adapterSetting;
    private Paint p = new Paint();
    MixpanelAPI mixpanelAPI;

    /**
     * Runs on each connectivity broadcast; when no network is available it goes through
     * showOffline, which reuses the Back logic to leave the screen.
     */
    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver(){
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if(AppHelper.getInstance().isNetworkAvailable(context)){
                Log.d("Wifi state", "wifi has connected");
            } else {
                Log.d("Wifi state", "wifi not connected");
                showOffline();
            }
        }
    };

    private void showOffline() {
        onBackPressed();
    }

    /**
     * isFromSettings comes from the launching intent. When it is true, finishing is enough to land
     * back on the caller. Otherwise MainActivity is started with CLEAR_TOP and NEW_TASK, so an
     * existing instance comes forward with the activities above it removed, and this one finishes.
     */
    @Override
    public void onBackPressed() {
        if(isFromSettings) {
            finish();
        } else {
            Intent intent = new Intent(ActivityBilling.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume () {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver live only while the
        // screen is in the foreground. Because CONNECTIVITY_ACTION is a sticky broadcast,
        // onReceive fires right after registration, so resuming while offline exits at once.
        registerNetworkBroadcastForNougat();
    }

    @Override
    protected void onPause () {
        super.onPause();
        unregisterNetworkChanges();
    }

    private void registerNetworkBroadcastForNougat() {
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * catching it keeps onPause from crashing in that case.
     */
    protected void unregisterNetworkChanges() {
        try {
            if (mNetworkReceiver != null) {
                unregisterReceiver(mNetworkReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        // Tags crash reports with the student id held by AppHelper.
        FirebaseCrashlytics.getInstance().setUserId(AppHelper.getInstance().getStudentId());
        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mixpanelAPI.track(ActivityBilling.class.getName());
        // Defaults to false when the extra is missing, so Back then returns to MainActivity.
        isFromSettings = getIntent().getBooleanExtra("isFromSettings",false);

        llActivityBillingMainLayout = findViewById(R.id.llActivityBillingMainLayout);
        llActivityBillingNoBillingFound = findViewById(R.id.llActivityBillingNoBillingFound);
        // Both layouts stay hidden until bindResponse decides which one to show; if the request
        // fails, neither appears.
        llActivityBillingNoBillingFound.setVisibility(View.GONE);
        llActivityBillingMainLayout.setVisibility(View.GONE);
        try{
            userService = APIClient.getInterface();

            // Wrapped in the try so that an error while building the service or starting the call
            // is only logged.
            getAllBilling();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void getAllBilling(){
        try{
            // The back arrow is wired here, inside the same try as the request.
            findViewById(R.id.ivActivityBillingBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // The progress indicator is hidden in onFailure and at the start of bindResponse's
            // success branch.
            Prograssbar.showCustomProgress(this);
            SharedPreferences sh = getSharedPreferences("Qalam", MODE_PRIVATE);
            // student_id comes from the "Qalam" preferences with an empty default, and the token
            // comes from AppHelper. Retrofit delivers callbacks on the Android main thread, so
            // bindResponse can touch views directly.
            userService.get_billhistory(AppHelper.getInstance().getToken(),sh.getString("student_id", "")).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    bindResponse(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Prograssbar.hideCustomProgress();
                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Expects a body of the form {status, result:[...]}. A status of -10 ends the session, any
     * other status except 1 shows the empty-state layout, and 1 shows the list.
     */
    private void bindResponse(Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            Prograssbar.hideCustomProgress();
            try {
                String responses = response.body().string();
                Log.e("response...-- ", "-->" + responses);
                List<ElementPreviousBilling>elementPreviousBillingsList = new ArrayList<>();


                // organize data into list
                JSONObject json = new JSONObject(responses.toString());
                // JSONObject.getString coerces numbers to text, so status parses whether it
                // arrives as a number or a string. A non-integer value makes parseInt throw, which
                // the outer catch handles.
                int status = Integer.parseInt(json.getString("status"));

                if(status==-10){
                    SharedPreferences sh = getSharedPreferences("Qalam", MODE_PRIVATE);
                    // commit writes synchronously, so LoginActivity sees loginSession 0 and
                    // sessionexpired true when it starts.
                    sh.edit().putInt("loginSession",0).commit();
                    sh.edit().putBoolean("sessionexpired",true).commit();
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login
                    // screen cannot return here.
                    startActivity(new Intent(this, LoginActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                    return;
                }
                // For example, a status of 0 shows the no-billing layout and stops.
                if (json.getInt("status") != 1) {
                    llActivityBillingNoBillingFound.setVisibility(View.VISIBLE);
                    return;
                }

                // The main layout is shown even when result is empty; in that case no list is
                // built.
                llActivityBillingMainLayout.setVisibility(View.VISIBLE);
                JSONArray jArray = json.getJSONArray("result");
                if(jArray.length()>0){
                    // A leading element with a zero id, empty strings and a final argument of 0
                    // goes before the real rows, which pass 1, so the adapter sees it at position
                    // 0.
                    elementPreviousBillingsList.add(new ElementPreviousBilling(0,"","","","","", 0));

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject item = jArray.getJSONObject(i);
                        // Every item must carry transId, mobile, datePaid, endDate, amount,
                        // TranState and Type. A missing key throws JSONException, which drops the
                        // whole bind into the catch before the adapter is set.
                        ElementPreviousBilling elementPreviousBilling = new ElementPreviousBilling(item.getInt("transId"), item.getString("mobile"),item.getString("datePaid"),item.getString("endDate"),item.getString("amount"),item.getString("TranState"),1);
                        elementPreviousBilling.setClassType(item.getString("Type"));

                        elementPreviousBillingsList.add(elementPreviousBilling);
                        // the first entry fills the plan summary
                        if(i==0){
                            TextView tvActivityBillingDaysLeftText,tvActivityBillingDaysLeft,tvActivityBillingYourPlan;
                            tvActivityBillingDaysLeftText = findViewById(R.id.tvActivityBillingDaysLeftText);
                            tvActivityBillingDaysLeft = findViewById(R.id.tvActivityBillingDaysLeft);
                            tvActivityBillingYourPlan = findViewById(R.id.tvActivityBillingYourPlan);
                            Date d1 = null;
                            Date d2 = null;
                            if(!item.getString("datePaid").isEmpty()) {
                                try {
                                    d1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(item.getString("datePaid"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if(!item.getString("endDate").isEmpty()) {
                                try {
                                    // If endDate is empty or fails to parse, d2 stays null and the
                                    // time-left views are left untouched.
                                    d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getString("endDate"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Formatting and then re-parsing the current time drops the
                            // milliseconds, matching the seconds precision of endDate.
                            Date todaysDate = desiredFormat.parse(desiredFormat.format(calendar.getTime()));

                            if(d2!=null){
                                // TimeUnit.convert truncates toward zero. A gap of 2 days 5 hours
                                // shows "2" days left. A gap of 1 day 3 hours has 1 day, which is
                                // not above 1, so it shows "27" hours left. A gap of -3 hours
                                // gives 0 days and -3 hours, so it shows "Expired".
                                long diff = d2.getTime() - todaysDate.getTime();
                                if(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) > 1){
                                    tvActivityBillingDaysLeftText.setText(""+getResources().getString(R.string.days_left));
                                    tvActivityBillingDaysLeft.setText(""+TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
                                } else if(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) >= 0 &&
                                        TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS) > 0){
                                    tvActivityBillingDaysLeftText.setText(""+getResources().getString(R.string.hours_left));
                                    tvActivityBillingDaysLeft.setText(""+TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS));
                                } else if(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) < 1){
                                    // This branch sets only the value view; the label keeps its
                                    // layout text.
                                    tvActivityBillingDaysLeft.setText("Expired");
                                }
                            }
                            // The amount string is shown verbatim after a "$" prefix.
                            tvActivityBillingYourPlan.setText("$"+item.getString("amount"));
                        }
                    }
                    Log.e("ee",""+elementPreviousBillingsList.size());
                    if(elementPreviousBillingsList.size()>0){
                        RecyclerView rvSubscriptionPlansPrevious = findViewById(R.id.rvSubscriptionPlansPrevious);
                        // Row clicks are given an empty handler, so tapping a row does nothing.
                        AdapterPreviousBilling subscriptionOptionsAdapter = new AdapterPreviousBilling(this, elementPreviousBillingsList, new AdapterPreviousBilling.DashboardListeners() {
                            @Override
                            public void rowClick(View v, int position) {

                            }
                        });
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                        rvSubscriptionPlansPrevious.setLayoutManager(linearLayoutManager);
                        rvSubscriptionPlansPrevious.setAdapter(subscriptionOptionsAdapter);
                        rvSubscriptionPlansPrevious.setLayoutManager(linearLayoutManager);
                    }
                }


            } catch (Exception e) {
                // Any parse failure is only logged; layouts already made visible stay as they are.
                e.printStackTrace();
            }
        }
    }
}
