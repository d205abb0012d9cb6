/*
 * Runs the login screen, which offers two ways in. The phone path checks the typed number's length
 * against the country code picked in the picker and passes number and code to ActivityOtpConfirm.
 * The Google path goes from the Google account chooser to a Firebase credential, then to a backend
 * phone_login call that stores session data in the "Qalam" preferences and opens MainActivity. The
 * screen also lets the user switch the interface between English and Somali, shows a one-time
 * session-expired notice, and logs connectivity changes. mixpanelAPI and userService are set in
 * onCreate and used later by onPause and the network callbacks.
 */
package com.ralsanor.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;
import com.irozon.sneaker.Sneaker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.onesignal.OneSignal;
import com.ralsanor.Adapter.AdapterSelect;
import com.ralsanor.Element.ElementCountryCode;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.Utils.CircleImageView;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.helper.NetworkChangeReceiver;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    /**
     * Filled from the intent extras when the screen is opened with a number, and overwritten when
     * Continue is pressed. phone_number is also the identity passed to Mixpanel after a Google
     * login, and the Google path never assigns it, so there it keeps the extra or the empty
     * default.
     */
    String phone_number = "";
    String country_code = "";
    CountryCodePicker ccp;
    private FirebaseAuth mAuth;
    UserService userService;
    private GoogleSignInClient mGoogleSignInClient;
    private ActivityResultLauncher<Intent> signInLauncher;

    private static final int RC_SIGN_IN = 9001;
    MixpanelAPI mixpanelAPI;
    /**
     * Only logs whether AppHelper reports a network. It changes no UI state, so missing a
     * broadcast has no effect beyond the log.
     */
    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(AppHelper.getInstance().isNetworkAvailable(context))
            {
                Log.d("Wifi state","wifi has connected");
            }
            else
            {
                Log.d("Wifi state","wifi not connected");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Registration here pairs with the unregister in onPause, so the receiver is live only
        // while the screen is in the foreground.
        registerNetworkBroadcastForNougat();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering in onPause keeps each register from onResume matched, so the receiver is
        // not leaked when the activity goes to the background.
        unregisterNetworkChanges();

        // Sends queued Mixpanel events while the app is still in the foreground, so events tracked
        // on this screen are not held back.
        mixpanelAPI.flush();
    }
    private void registerNetworkBroadcastForNougat() {
        // CONNECTIVITY_ACTION is registered at runtime because apps targeting Android N and later
        // no longer get it through a manifest-declared receiver.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void unregisterNetworkChanges() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught so a pause without a matching register does not crash.
        try {
            if(mNetworkReceiver!=null)
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void showSessionExpireToast(){

        // The "sessionexpired" flag is expected to be set elsewhere when a session ends. It is
        // read and then reset with a synchronous commit, so the notice shows once per expiry and
        // not again on the next launch or recreate.
        SharedPreferences prefes = getSharedPreferences("Qalam", Context.MODE_PRIVATE);

        if(prefes.getBoolean("sessionexpired",false)){
            prefes.edit().putBoolean("sessionexpired",false).commit();

            // The Sneaker banner attaches to llSocialIconsLayout, so this method needs the content
            // view to be set already.
            Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout)) // Activity, ViewGroup
                    .setTitle("Error!!") // Title of Sneaker
                    .setMessage(getResources().getString(R.string.session_expired), R.color.colorWhite) // Message for Sneaker
                    .setDuration(3000) // Time duration for Sneaker
                    .setCornerRadius(10,5)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .sneak(R.color.error);} // Sneak the Sneaker with red background

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Tags crash reports with whatever student id AppHelper holds at this point, before any
        // login on this screen has finished.
        FirebaseCrashlytics.getInstance().setUserId(AppHelper.getInstance().getStudentId());
        userService = APIClient.getInterface();

       mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");

        mixpanelAPI.track("LoginScreen");
        APIClient.setServerUrl(true);
        // Called after setContentView because the notice looks up a view in the inflated layout.
        showSessionExpireToast();
        
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)

                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/user.phonenumbers.read"))
                .build();
        // The requested ID token, built with the web client id, is what firebaseAuthWithGoogle
        // turns into a Firebase credential. The extra scope asks for read access to the account's
        // phone numbers.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mAuth = FirebaseAuth.getInstance();

        // Initialize ActivityResultLauncher for Google Sign-In
        signInLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled or failed chooser returns a result code other than RESULT_OK and
                    // is dropped without any message; only a successful result is parsed.
                    if (result.getResultCode() == RESULT_OK) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                        try {
                            // getResult throws ApiException when the sign-in task failed, so the
                            // catch below is the failure path and the token handoff runs only on
                            // success.
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            Log.d("googleSignIn", "firebaseAuthWithGoogle:" + account.getId());
                            // Hands the Google ID token to Firebase; the backend login starts only
                            // after Firebase accepts it.
                            firebaseAuthWithGoogle(account.getIdToken());
                        } catch (ApiException e) {
                            Log.w("googleSignIn", "Google sign in failed", e);
                        }
                    }
                }
        );

        // Any exception thrown while wiring the views is printed. Every listener after the failing
        // line is then left unattached for this instance of the screen.
        try {
            EditText etActivityMainNumber = findViewById(R.id.etActivityMainNumber);
            ccp = findViewById(R.id.ccp);
            // Extras mean the screen was opened with a number already chosen, so the field is
            // prefilled and Continue starts enabled; without extras the button starts dimmed and
            // not clickable.
            if (getIntent().getExtras() != null) {
                phone_number = getIntent().getStringExtra("phone_number");
                country_code = getIntent().getStringExtra("country_code");
                // A null extra makes the whole condition false, and any non-null value, even an
                // empty one, makes it true. In effect the field is filled whenever the
                // phone_number extra is present.
                if (!TextUtils.isEmpty(phone_number) && phone_number != "" || phone_number != null) {
                    etActivityMainNumber.setText("" + phone_number);
                }
                // Alpha 1 together with clickable marks Continue as usable; the text watcher below
                // toggles the same pair of properties.
                findViewById(R.id.mcvActivityMainContinue).setAlpha(1f);
                findViewById(R.id.mcvActivityMainContinue).setClickable(true);
            } else {
                findViewById(R.id.tvActivityLoginError).setVisibility(View.GONE);
                findViewById(R.id.mcvActivityMainContinue).setAlpha(0.5f);
                findViewById(R.id.mcvActivityMainContinue).setClickable(false);
            }


            CircleImageView civActivityLoginUs = findViewById(R.id.civActivityLoginUs);
            CircleImageView civActivityLoginSomalia = findViewById(R.id.civActivityLoginSomalia);

            final SharedPreferences prefes = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
            // A stored language decides which flag is shown with a border. With no stored choice,
            // the saved current_location decides: "Somalia" in any case hides the US flag, and
            // anything else hides the Somalia flag.
            if (prefes.getString("user_choosen_language", "") != "") {
                if (prefes.getString("user_choosen_language", "").equals("en")) {
                    civActivityLoginUs.setBorderWidth(6);
                    civActivityLoginUs.setBorderColor(getResources().getColor(R.color.light_black));
                    civActivityLoginUs.setVisibility(View.VISIBLE);
                    civActivityLoginSomalia.setVisibility(View.GONE);

                } else if (prefes.getString("user_choosen_language", "").equals("so")) {
                    civActivityLoginSomalia.setBorderWidth(6);
                    civActivityLoginSomalia.setBorderColor(getResources().getColor(R.color.light_black));
                    civActivityLoginSomalia.setVisibility(View.VISIBLE);
                    civActivityLoginUs.setVisibility(View.GONE);

                }
            } else {
                if (prefes.getString("current_location", "").toLowerCase().equals("somalia")) {
                    civActivityLoginUs.setVisibility(View.GONE);

                } else {
                    civActivityLoginSomalia.setVisibility(View.GONE);

                }
            }
            // Only one flag is visible at a time, so each flag works as a toggle. Tapping the
            // visible US flag stores "so" and switches to Somali, and the Somalia flag does the
            // reverse with "en".
            civActivityLoginUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the new choice is on disk before recreate()
                    // runs onCreate, which reads it back to pick the flag.
                    prefes.edit().putString("user_choosen_language", "so").commit();
                    civActivityLoginSomalia.setBorderWidth(3);
                    civActivityLoginSomalia.setBorderColor(getResources().getColor(R.color.light_black));

                    Configuration config = getResources().getConfiguration();
                    String lang = "so";
                    Locale locale = new Locale(lang);
                    Locale.setDefault(locale);
                    config.locale = locale;
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    // recreate() rebuilds the activity so every string is loaded again under the
                    // locale just applied to the resources.
                    recreate();
                }
            });
            civActivityLoginSomalia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefes.edit().putString("user_choosen_language", "en").commit();
                    civActivityLoginUs.setBorderWidth(3);
                    civActivityLoginUs.setBorderColor(getResources().getColor(R.color.light_black));
                    Configuration config = getResources().getConfiguration();
                    String lang = "en";
                    Locale locale = new Locale(lang);
                    Locale.setDefault(locale);
                    config.locale = locale;
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    recreate();
                }
            });
        etActivityMainNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked, not the content. For example, "612345678" (9 chars)
                // shows Continue as enabled and hides the error, while "61234567" (8 chars) shows
                // the error and dims the button. This runs on every edit.
                if (etActivityMainNumber.getText().toString().length() >= 9 && etActivityMainNumber.getText().toString().length() <= 11) {
                    findViewById(R.id.tvActivityLoginError).setVisibility(View.GONE);
                    findViewById(R.id.mcvActivityMainContinue).setAlpha(1f);
                    findViewById(R.id.mcvActivityMainContinue).setClickable(true);
                } else {
                    findViewById(R.id.tvActivityLoginError).setVisibility(View.VISIBLE);
                    findViewById(R.id.mcvActivityMainContinue).setAlpha(0.5f);
                    findViewById(R.id.mcvActivityMainContinue).setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.mcvActivityMainContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler checks the length again, in the same order: empty input gets
                // the enter-number message first, then anything outside 9 to 11 characters gets
                // the correct-number message.
                if (etActivityMainNumber.getText().toString().length() == 0) {
                    Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout)) // Activity, ViewGroup
                            .setTitle("Error!!") // Title of Sneaker
                            .setMessage(getResources().getString(R.string.enter_phone_number), R.color.colorWhite) // Message for Sneaker
                            .setDuration(2000) // Time duration for Sneaker
                            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setCornerRadius(10, 5)
                            .sneak(R.color.error); // Sneak the Sneaker with red background
                    // Returning here keeps the OTP screen from opening with an empty number.
                    return;
                } else if (etActivityMainNumber.getText().toString().length() < 9 || etActivityMainNumber.getText().toString().length() > 11) {
                    Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout)) // Activity, ViewGroup
                            .setTitle("Error!!") // Title of Sneaker
                            .setMessage(getResources().getString(R.string.enter_correct_phone_number), R.color.colorWhite) // Message for Sneaker
                            .setDuration(2000) // Time duration for Sneaker
                            .setCornerRadius(10,5)
                            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .sneak(R.color.error); // Sneak the Sneaker with red background
                    return;
                }


                // The code comes from the picker without a leading plus, so Somalia is compared as
                // "252".
                country_code = ccp.getSelectedCountryCode();
                phone_number = etActivityMainNumber.getText().toString();
                // Somalia (252) is stricter than the 9 to 11 range: the number must be exactly 9
                // characters. For example, a 10-character number passes the watcher but fails here
                // and gets the invalid-phone banner.
                if (country_code.equals("252")) {
                    if (isPhoneValid(phone_number)) {


                        Intent it = new Intent(LoginActivity.this, ActivityOtpConfirm.class);
                        Log.e("countryCode: ", country_code+" number:" + phone_number);
                        it.putExtra("phone_number",phone_number);
                        it.putExtra("country_code",""+country_code);
                        startActivity(it);

                    } else {
                        Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout))
                                .setTitle("Error Invalid Phone") // Title of Sneaker
                                .setMessage("The phone number you entered is invalid. please start with 6XXXXXXXX")
                                .setCornerRadius(10,5)
                                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                .sneakError();
                    }


                } else {
                    // Every other country forwards any 9 to 11 character number as typed, with the
                    // same extras as the Somalia branch.
                    Intent it = new Intent(LoginActivity.this, ActivityOtpConfirm.class);
                    it.putExtra("phone_number",phone_number);
                    it.putExtra("country_code",""+country_code);
                    startActivity(it);
                }
            }
        });

        // Set click listener for Google sign-in button
        findViewById(R.id.mcvActivityMaingoogle).setOnClickListener(v -> {
            // Tracked before the chooser opens, so the event is counted even if the user then
            // cancels.
            mixpanelAPI.track("GoogleSignIn");

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            signInLauncher.launch(signInIntent);
        });
    } catch (Exception e) {
        e.printStackTrace();
    }
    }

    /**
     * Switches the base context's resources to Somali without recreating the activity, so views
     * already on screen keep their current text until they are reloaded.
     */
    public void changeLanguage() {
        Resources resources = getBaseContext().getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale("so");
        Locale.setDefault(locale);
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // Only the Google ID token is passed; the null second argument means no access token is
        // used to build the credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);

        // Passing the activity to addOnCompleteListener scopes the listener to it, so it is
        // removed when the activity stops and does not fire against a screen that is gone.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.e("googleSignIn", "signInWithCredential:success");
                            // After a successful sign-in the current user is read from
                            // FirebaseAuth, not from the task result. A null user ends the flow
                            // silently, with no server call.
                            FirebaseUser user = mAuth.getCurrentUser();
                            if (user != null) {
                                Log.e("signUserName", "" + user.getDisplayName()); // <-- Name
                                Log.e("signEmail", user.getEmail()); // <-- Email

                                String mail_id = user.getEmail();
                                // The backend login is keyed on the Google account's email; this
                                // is the only caller of sendInfoToServer.
                                sendInfoToServer(mail_id);



                            }
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("googleSignIn", "signInWithCredential:failure", task.getException());
                            // Only the Firebase step reports failure to the user; the reason is
                            // logged.
                            Toast.makeText(LoginActivity.this, "Authentication Failed.", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }


    /**
     * Shows a dialog that lists country codes and lets a row tap record the choice. With an empty
     * list no adapter is attached, so the list is blank but Cancel still works.
     */
    private void dialogSelect(ArrayList<ElementCountryCode> checkLists) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_select, null);
            Dialog alertDialogBuilder = new Dialog(this, R.style.dialogRound);
            alertDialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialogBuilder.setContentView(view);
            alertDialogBuilder.setCanceledOnTouchOutside(true);

            TextView tvCancel = view.findViewById(R.id.tvDialogSelectCancel);
            TextView tvOk = view.findViewById(R.id.tvDialogSelectOk);
            // A one-element array is used as a mutable holder so the anonymous listener can
            // replace the selection, which a plain local variable captured by the listener could
            // not.
            final ElementCountryCode[] listDataElement = {null};
            RecyclerView rvSelect = view.findViewById(R.id.rvDialogSelect);
            if (checkLists.size() > 0) {
                AdapterSelect adapterChecklist = new AdapterSelect(this, checkLists, new AdapterSelect.DashboardListeners() {
                    @Override
                    public void rowClick(View v, int position) {
                        listDataElement[0] = checkLists.get(position);
                    }
                });
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                rvSelect.setLayoutManager(linearLayoutManager);
                rvSelect.setAdapter(adapterChecklist);
                rvSelect.setLayoutManager(linearLayoutManager);
            }

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogBuilder.dismiss();
                }
            });
            // The soft keyboard stays hidden while the dialog is open. The transparent background
            // is set after show() so the dialog's rounded style shows without the default window
            // background.
            alertDialogBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            alertDialogBuilder.show();
            alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private boolean isPhoneValid(String phone) {

        // A null number is invalid, and only an exact length of 9 passes: "612345678" is valid,
        // while "6123456789" is not.
        return phone != null && phone.length() == 9;
    }

    // Function to send the sign-up details to the server
    private void sendInfoToServer(String mail_id) {
        // The progress indicator goes up before any work. A successful HTTP response hides it with
        // hideCustomProgress, and onFailure closes it with ClosePrograss.
        Prograssbar.showCustomProgress(this);

        try {




            AppHelper.getInstance();
            String osVersionName = AppHelper.getOsVersionName();
            String deviceName = AppHelper.getInstance().getDeviceName();
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String total_hard_disk_space = AppHelper.getTotalInternalMemorySize();
            String total_ram_space = AppHelper.getTotalRamSize(getApplicationContext());
            String firebase_token = AppHelper.getInstance().getFcmToken();
            String telecome = AppHelper.getInstance().getTelecom();
            // The OneSignal id can be null before the device registers; the "" + concatenation
            // below then sends the text "null" rather than failing.
            String oneSignalId = OneSignal.getDeviceState().getUserId();

            String app_version = pInfo.versionName;
            // The "" + concatenation likewise turns a null ANDROID_ID into the text "null" instead
            // of passing null to the call.
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Besides the device details, the call sends "google" as the login method and the
            // email from Firebase. The fixed leading arguments are sent unchanged on every call.
            Call<ResponseBody> call = userService.phone_login("1234",
                    "12345678",  "" + android_id,
                    "" + oneSignalId, "" + app_version,
                    deviceName, osVersionName, total_hard_disk_space, total_ram_space, firebase_token, telecome ,"google", mail_id);

            // enqueue runs the request off the main thread and delivers both callbacks on the main
            // thread, so they can touch views directly.
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                    Log.e("isResponseSuccess", String.valueOf(response.isSuccessful()));
                    // Only a 2xx response is parsed. Any other code is sent to onFailure as an
                    // IOException carrying the HTTP code, so users see one network-error banner
                    // for both cases.
                    if (response.isSuccessful()) {
                        Prograssbar.hideCustomProgress();
                        JSONObject obj = null;
                        try {
                            // Get Response
                            String res = response.body().string();
                            Log.e("login:response...-- ", "-->" + res);

// Check Status
                            obj = new JSONObject(res);
                            // "status" drives three outcomes: "0" shows the server's message as an
                            // error, 1 or 2 logs the user in, and any other value is treated as a
                            // device change. getInt also accepts numeric strings, so "1" counts
                            // the same as 1.
                            if(obj.getString("status").equals("0")){
                                Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout)) // Activity, ViewGroup
                                        .setTitle("Error!!") // Title of Sneaker
                                        .setMessage(""+obj.getString("message"), R.color.colorWhite) // Message for Sneaker
                                        .setDuration(2000) // Time duration for Sneaker
                                        .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                        .setCornerRadius(10,5)
                                        .sneak(R.color.error);}
                            else if(obj.getInt("status") == 1 || obj.getInt("status") == 2){


                                // The result object must contain studentID, session_id and
                                // device_id. If one is missing, getString throws, the catch below
                                // only prints it, and no preferences are written because the
                                // commit is never reached.
                                SharedPreferences.Editor prefs = getSharedPreferences("Qalam", Context.MODE_PRIVATE).edit();
                                prefs.putString("student_id", obj.getJSONObject("result").getString("studentID"));
                                prefs.putString("session_id", obj.getJSONObject("result").getString("session_id"));
                                prefs.putString("device_id", obj.getJSONObject("result").getString("device_id"));
                                prefs.putString("user_data", obj.getJSONObject("result").toString());
                                prefs.putInt("check_profile_data_once", 0);
                                prefs.putInt("loginSession", 1);

                                // commit writes synchronously; apply then queues the same edits
                                // again, which leaves the stored values unchanged.
                                prefs.commit();
                                prefs.apply();



                                // The Mixpanel profile is tied to phone_number and to the
                                // studentID returned by the server.
                                mixpanelAPI.identify(phone_number);
                                mixpanelAPI.getPeople().set("User Type","Live" );
                                mixpanelAPI.getPeople().set("UserID", obj.getJSONObject("result").getString("studentID"));
                                // NEW_TASK with CLEAR_TASK removes this screen and everything
                                // below it from the back stack, so Back from MainActivity cannot
                                // return to login.
                                startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();

                            } else {

                                // For any status other than 0, 1 or 2, the user is offered a call
                                // to support. The dialer opens only when AppHelper has a non-empty
                                // admin number; otherwise the tap does nothing.
                                DialogInterface.OnClickListener positiveBtnClick = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("OnClickListener", "positiveBtn");
                                        String admin_mobile_number = AppHelper.getInstance().getAdminPhoneNumber();
                                        if (TextUtils.isEmpty(admin_mobile_number))
                                            return;

                                        AppHelper.getInstance().openDialer(LoginActivity.this, admin_mobile_number);
                                    }
                                };


                                DialogInterface.OnClickListener negativeBtnClick = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("OnClickListener", "negativeBtn");
                                    }
                                };

                                // Close only logs; the user stays on the login screen without
                                // being signed in.
                                AlertHelper.getInstance().showModelAlert(LoginActivity.this, getString(R.string.device_change),
                                        getString(R.string.your_device_have_changed), getString(R.string.contact_support),
                                        getString(R.string.close), positiveBtnClick, negativeBtnClick);


                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    } else {
                        // A non-2xx response is reported as "HTTP <code>", for example "HTTP 500",
                        // through the same failure handler used for transport errors.
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Covers both transport errors and non-2xx responses: the progress indicator
                    // closes and a generic network-error banner shows, without the server's
                    // message.
                    Prograssbar.ClosePrograss();
                    Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout))
                            .setTitle("Error!!") // Title of Sneaker
                            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setMessage(""+getResources().getString(R.string.network_error)) // Message for Sneaker
                            .setCornerRadius(10,5)
                            .sneakError();
                }


            });
        } catch (Exception e) {
            // An exception before the request is queued, such as from getPackageInfo, is only
            // logged, and no request is sent.
            Log.e("error", "" + e.getMessage());

        }

    }


}
