/*
 * Runs the second step of phone login: as soon as the screen is created it asks the server to text
 * a code to the number passed in the intent. The verify button then sends the typed code, with
 * device details, to phone_login. Both requests go through the shared UserService and show the
 * progress first. Each callback hides the progress before reading the answer. A status of 1 or 2
 * stores the session in the "Qalam" preferences and replaces the task with MainActivity; 0 shows
 * the server's message, and any other number opens the device-changed dialog.
 */
package com.ralsanor.net;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.sneaker.Sneaker;
import com.onesignal.OneSignal;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Phone login, second step: asks the server to send a code to the number LoginActivity passed on,
 * then logs in with the code the user types (phone_login, read as LoginActivity reads it).
 */
public class ActivityOtpConfirm extends AppCompatActivity {

    UserService userService;
    /**
     * Number without country code, read once in onCreate and sent unchanged to both send_sms and
     * phone_login.
     */
    String phone = "";
    EditText etActivityOtpConfirmCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_confirm);
        userService = APIClient.getInterface();
        // The server knows a student by the number as typed (e.g. "615551234"); the country code is shown.
        phone = getIntent().getStringExtra("phone_number");
        ((TextView) findViewById(R.id.tvActivityOtpConfirmPhone)).setText("+" + getIntent().getStringExtra("country_code") + " " + phone);
        etActivityOtpConfirmCode = findViewById(R.id.etActivityOtpConfirmCode);

        findViewById(R.id.ivActivityOtpConfirmBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mcvActivityOtpConfirmVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are trimmed before the empty check, so a field holding only spaces counts
                // as empty and no request is sent.
                String code = etActivityOtpConfirmCode.getText().toString().trim();
                if (code.isEmpty()) {
                    showMessage("Please enter the code you received", false);
                    return;
                }
                verifyCode(code);
            }
        });
        // The code is requested as soon as the screen opens, without waiting for a tap; each new
        // creation of the activity sends another request.
        sendCode();
    }

    /**
     * Shows a two-second banner in the main layout, titled with the success string and colour when
     * success is true, otherwise "Error!!" with the error colour.
     */
    private void showMessage(String message, boolean success) {
        Sneaker.with((ViewGroup) findViewById(R.id.llActivityOtpConfirmMain))
                .setTitle(success ? getString(R.string.success) : "Error!!")
                .setMessage(message, R.color.colorWhite)
                .setDuration(2000)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setCornerRadius(10, 5)
                .sneak(success ? R.color.success : R.color.error);
    }

    private void sendCode() {
        Prograssbar.showCustomProgress(this);
        userService.send_sms(phone, AppHelper.getInstance().getFcmToken(), AppHelper.getInstance().getTelecom()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.hideCustomProgress();
                try {
                    // A null body, which Retrofit gives for an error HTTP status, or malformed
                    // JSON throws here and is only printed, so the user sees no message.
                    JSONObject obj = new JSONObject(response.body().string());
                    // The server's message is shown either way; only the exact text "1" as status
                    // gives it the success styling.
                    showMessage(obj.getString("message"), obj.getString("status").equals("1"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();
                showMessage(getResources().getString(R.string.network_error), false);
            }
        });
    }

    private void verifyCode(String code) {
        Prograssbar.showCustomProgress(this);
        try {
            // getPackageInfo can throw before any request is made; the outer catch then hides the
            // progress, since no callback will.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Besides the code and number, the login sends the Android ID, push ids, app version,
            // model, OS, storage and RAM sizes, carrier and the login type "phone"; prefixing ""
            // turns a null value into the text "null".
            userService.phone_login(code, phone, "" + android_id,
                    "" + OneSignal.getDeviceState().getUserId(), "" + pInfo.versionName,
                    AppHelper.getInstance().getDeviceName(), AppHelper.getOsVersionName(),
                    AppHelper.getTotalInternalMemorySize(), AppHelper.getTotalRamSize(getApplicationContext()),
                    AppHelper.getInstance().getFcmToken(), AppHelper.getInstance().getTelecom(), "phone", "").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Prograssbar.hideCustomProgress();
                    try {
                        String res = response.body().string();
                        Log.e("otp login:response...-- ", "-->" + res);
                        JSONObject obj = new JSONObject(res);
                        // Status 0 is compared as text, while 1 and 2 go through getInt, which
                        // also accepts a numeric string; a non-numeric status makes getInt throw
                        // into the catch.
                        if (obj.getString("status").equals("0")) {
                            showMessage("" + obj.getString("message"), false);
                        } else if (obj.getInt("status") == 1 || obj.getInt("status") == 2) {
                            JSONObject result = obj.getJSONObject("result");
                            // The session ids and the whole result object are saved for later
                            // screens, loginSession is set to 1 and check_profile_data_once is
                            // reset to 0.
                            SharedPreferences.Editor prefs = getSharedPreferences("Qalam", Context.MODE_PRIVATE).edit();
                            prefs.putString("student_id", result.getString("studentID"));
                            prefs.putString("session_id", result.getString("session_id"));
                            prefs.putString("device_id", result.getString("device_id"));
                            prefs.putString("user_data", result.toString());
                            prefs.putInt("check_profile_data_once", 0);
                            prefs.putInt("loginSession", 1);
                            // commit writes synchronously, so the values are stored before
                            // MainActivity is started on the next line.
                            prefs.commit();
                            // The flags clear the back stack, so pressing back from MainActivity
                            // does not return to the login screens.
                            startActivity(new Intent(ActivityOtpConfirm.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        } else {
                            showDeviceChangedAlert();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Prograssbar.hideCustomProgress();
                    showMessage(getResources().getString(R.string.network_error), false);
                }
            });
        } catch (Exception e) {
            Prograssbar.hideCustomProgress();
            e.printStackTrace();
        }
    }

    // The same "device changed" dialog as LoginActivity: its positive button dials the admin number.
    private void showDeviceChangedAlert() {
        DialogInterface.OnClickListener positiveBtnClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no admin number configured the button does nothing.
                String admin_mobile_number = AppHelper.getInstance().getAdminPhoneNumber();
                if (TextUtils.isEmpty(admin_mobile_number))
                    return;
                AppHelper.getInstance().openDialer(ActivityOtpConfirm.this, admin_mobile_number);
            }
        };
        AlertHelper.getInstance().showModelAlert(ActivityOtpConfirm.this, getString(R.string.device_change),
                getString(R.string.your_device_have_changed), getString(R.string.contact_support),
                getString(R.string.close), positiveBtnClick, (dialog, which) -> Log.d("OnClickListener", "negativeBtn"));
    }
}
