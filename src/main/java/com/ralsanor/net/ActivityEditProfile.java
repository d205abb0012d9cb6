/*
 * Shows the signed-in student's profile and lets it be edited: name, email, school, city,
 * department, class and photo. It opens read-only and fills its fields from the cached "user_data"
 * preference, first fetching that with get_profile when the "profile_data" flag is still 0;
 * department and class names are looked up in the cached "basic_info" lists. The edit label
 * toggles editMode through makeEditView, and the pickers, the photo chooser and the save button
 * act only while editMode is 1. Saving calls update_profile directly, or, once a photo has been
 * picked, shrinks and sends it with media_upload and then calls update_profile with the returned
 * file name. A status of -10 from either save request ends the session and opens LoginActivity,
 * and losing the network closes the screen.
 */
package com.ralsanor.net;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.irozon.sneaker.Sneaker;
import com.irozon.sneaker.interfaces.OnSneakerDismissListener;
import com.ralsanor.Adapter.AdapterSelectFurtherDetail;
import com.ralsanor.Element.ElementCountryCode;
import com.ralsanor.Utils.CameraUtils;
import com.ralsanor.Utils.CircleImageView;
import com.ralsanor.Utils.FileUtils;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.Utils.Utility;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.helper.NetworkChangeReceiver;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityEditProfile extends AppCompatActivity {
    /**
     * Shows the chosen city's name or the choose-your-city prompt; onCreate sets it from the
     * stored city and the city dialog sets it when a row is tapped.
     */
    TextView cityLabel;
    /**
     * Output location handed to the camera in cameraIntent. onActivityResult reads the captured
     * photo's path from here, because a capture with EXTRA_OUTPUT writes to this URI instead of
     * returning the image in the result Intent.
     */
    Uri fileUri;
    /**
     * Kept in a field so the denial callback can start a new permission check with this same
     * listener.
     */
    PermissionListener permissionlistener;
    /**
     * Must be non-null before save goes any further. It comes from the stored city id in onCreate
     * or from a row tapped in the city dialog, and its getId is sent as the city to
     * update_profile.
     */
    ElementCountryCode selectedCity;
    /**
     * Records which chooser option was tapped, whether or not the permission check let the intent
     * start; within this class it is only written.
     */
    String userChosenTask;
    UserService userService;
    /**
     * editMode: 0 is read-only and 1 is editing, set by makeEditView.
     * Save, the city and class pickers and the photo picker act only at 1. type tells dialogSelect
     * which field a pick updates: 1 department, 2 class, 3 city.
     */
    int type = 0, department_id = 0,
            class_id = 0, editMode = 0;
    /**
     * photo is the local path of the picked or captured image, set in onActivityResult; while it
     * is non-empty, save goes through uploadImageToServer. server_file_name stays empty until
     * media_upload answers status 1, and it is sent as the last update_profile argument on both
     * save paths.
     */
    String photo = "", server_file_name = "";
    /**
     * Request codes given to startActivityForResult; onActivityResult tells a gallery result from
     * a camera result by them.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Closes the screen whenever a connectivity broadcast finds no network; a connected network
     * only produces a log line.
     */
    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver() {
        public void onReceive(Context context, Intent intent) {
            boolean status = AppHelper.getInstance().isNetworkAvailable(context);
            if (status) {
                Log.d("Wifi state", "wifi has connected");
            } else {
                Log.d("Wifi state", "wifi not connected");
                // Leaves the screen mid-edit; anything typed and not yet saved is lost.
                showOffline();
            }
        }
    };

    /**
     * Leaves the screen the same way the back key does, since this class does not override
     * onBackPressed.
     */
    private void showOffline() {
        this.onBackPressed();
    }

    /**
     * Bottom banner for HTTP answers that are not successful, shown for two seconds.
     */
    private void showNetworkError() {
        Sneaker.with((ViewGroup) findViewById(R.id.vBottomView))
                .setTitle("Error!!")
                .setMessage(getResources().getString(R.string.network_error), R.color.colorWhite)
                .setDuration(2000)
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .setCornerRadius(10, 5)
                .sneak(R.color.error);
    }

    /**
     * The receiver is registered here and dropped in onPause, so network changes are only watched
     * while the screen is in the foreground.
     */
    protected void onResume() {
        super.onResume();
        registerNetworkBroadcastForNougat();
    }

    protected void onPause() {
        super.onPause();
        unregisterNetworkChanges();
    }

    /**
     * CONNECTIVITY_ACTION has to be registered at run time, because apps targeting Android 7.0 and
     * later no longer receive it through a manifest-declared receiver.
     */
    private void registerNetworkBroadcastForNougat() {
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * the catch keeps a pause without a matching register from crashing the activity.
     */
    protected void unregisterNetworkChanges() {
        try {
            if (mNetworkReceiver != null)
                unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: the read-only look is applied first and the isUpdate extra is checked
     * last, so makeEditView can override it. Most of the setup sits in one try block, so an
     * exception inside it, such as malformed basic_info JSON, skips every later step up to the
     * isUpdate check, including the class and save listeners.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Tags crash reports with the current student id.
        FirebaseCrashlytics.getInstance().setUserId(AppHelper.getInstance().getStudentId());

        userService = APIClient.getInterface();
        cityLabel = findViewById(R.id.cityLabel);
        // The school field stays locked until makeEditView unlocks it.
        EditText edtSchool = findViewById(R.id.schoolName);
        edtSchool.setClickable(false);
        edtSchool.setFocusableInTouchMode(false);
        edtSchool.setFocusable(false);

        // The city label is only touched when the city list is non-empty. The stored id is skipped
        // when it is empty, "0" or the text "null"; for "12", findCity(12) runs. A null result, or
        // no lookup at all, leaves selectedCity null and shows the prompt.
        if (AppHelper.getInstance().getCityList().size() > 0) {
            String cityId = AppHelper.getInstance().getCityId();
            if (!TextUtils.isEmpty(cityId)) {
                if (!cityId.equals("0")) {
                    if (!cityId.equals("null")) {
                        if (cityId != null) {
                            selectedCity = AppHelper.getInstance().findCity(Integer.parseInt(cityId));
                        }
                    }
                }
            }
            if (selectedCity == null) {
                cityLabel.setText(getString(R.string.choose_your_city));
            } else {
                cityLabel.setText(selectedCity.getName());
            }
        }

        // The school name is shown unless it is empty or the text "null", which the field would
        // otherwise display as a word.
        String schoolName = AppHelper.getInstance().getSchoolName();
        TextView tvSchoolName = findViewById(R.id.schoolName);
        if (!TextUtils.isEmpty(schoolName)) {
            if (schoolName != null) {
                if (!schoolName.equals("null")) {
                    tvSchoolName.setText(schoolName);
                }
            }
        }

        // The layout listener is attached in both modes, so the editMode check is what keeps
        // read-only mode from opening the picker; type 3 tells dialogSelect to store the pick in
        // selectedCity.
        findViewById(R.id.cityLayout).setOnClickListener(view -> {
            if (editMode == 0) {
                // User is not allowed to update profile.
                return;
            }

            // type must be set before dialogSelect, which reads it for the title and for where a
            // pick goes.
            type = 3;
            dialogSelect(AppHelper.getInstance().getCityList());
        });

        try {
            findViewById(R.id.ivActivityEditProfileBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Tapping the photo does anything only at editMode 1. It then asks for storage and
            // camera permissions through TedPermission, and the chooser opens only after they are
            // granted.
            CircleImageView imgUser = findViewById(R.id.civFragmentSettingUserImage);
            imgUser.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    if (editMode == 1) {
                        // Each denial shows a toast and starts the same permission check again
                        // with this listener, so the request comes back until it is granted or the
                        // user leaves.
                        permissionlistener = new PermissionListener() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onPermissionGranted() {
                                try {
                                    imagePicker();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                                Toast.makeText(ActivityEditProfile.this, "Please Denied.Now not able to get Access to local device", Toast.LENGTH_SHORT).show();
                                TedPermission.with(ActivityEditProfile.this)
                                        .setPermissionListener(permissionlistener)
                                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                                        .check();
                            }
                        };
                        TedPermission.with(ActivityEditProfile.this)
                                .setPermissionListener(permissionlistener)
                                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                                .check();
                    }
                }
            });
            // profile_data 0 means no profile is cached yet. checkProfileData fetches one and
            // calls getAllUserDetails itself when the answer arrives, which may be after onCreate
            // has finished; otherwise the cached user_data fills the fields at once.
            SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
            if (sharedPref.getInt("profile_data", 0) == 0) {
                checkProfileData();
            } else {
                getAllUserDetails();
            }

            final TextInputLayout tilActivityEditProfileUsername = findViewById(R.id.tilActivityEditProfileUsername);
            final TextInputEditText txtUsername = findViewById(R.id.txtUsername);

            final TextInputLayout tilActivityEditProfilePhone = findViewById(R.id.tilActivityEditProfilePhone);
            final TextInputEditText txtPhone = findViewById(R.id.txtPhone);

            final TextInputLayout tilActivityEditProfileFullName = findViewById(R.id.tilActivityEditProfileFullName);
            final TextInputEditText txtFullName = findViewById(R.id.txtFullName);

            final TextInputLayout tilActivityEditProfileEmail = findViewById(R.id.tilActivityEditProfileEmail);
            final TextInputEditText txtEmail = findViewById(R.id.txtEmail);

            final TextInputLayout tilActivityEditProfileReferalCode = findViewById(R.id.tilActivityEditProfileReferalCode);
            final TextInputEditText txtReferalCode = findViewById(R.id.txtReferalCode);

            final TextInputLayout tilActivityEditProfileDepartment = findViewById(R.id.tilActivityEditProfileDepartment);
            final TextInputEditText txtSelectDepartment = findViewById(R.id.txtSelectDepartment);

            final TextInputLayout tilActivityEditProfileClass = findViewById(R.id.tilActivityEditProfileClass);
            final TextInputEditText txtSelectClass = findViewById(R.id.txtSelectClass);

            final Button btnActivityEditProfileSave = findViewById(R.id.btnActivityEditProfileSave);

            final TextView tvEditProfileEditText = findViewById(R.id.tvEditProfileEditText);
            // The branch depends on the label's text: makeEditView runs only when it reads "edit",
            // ignoring case. Any other text, such as the cancel string makeEditView sets, leads
            // back to read-only mode.
            tvEditProfileEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strEditButton = tvEditProfileEditText.getText().toString();
                    if (strEditButton.toLowerCase().equals("edit")) {
                        makeEditView();
                    } else {
                        // Back to read-only with the same look as the initial setup below. Typed
                        // text and the picked city, department and class stay as they are; only
                        // the fields are locked and editMode reset.
                        EditText edtSchool = findViewById(R.id.schoolName);
                        edtSchool.setClickable(false);
                        edtSchool.setFocusableInTouchMode(false);
                        edtSchool.setFocusable(false);

                        tilActivityEditProfileUsername.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_orange_withOpcity)));
                        tilActivityEditProfilePhone.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_orange_withOpcity)));
                        tilActivityEditProfileReferalCode.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_orange_withOpcity)));
                        tilActivityEditProfileDepartment.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_orange_withOpcity)));

                        txtUsername.setTextColor(getResources().getColor(R.color.colorBlue));
                        txtPhone.setTextColor(getResources().getColor(R.color.colorBlue));
                        txtFullName.setTextColor(getResources().getColor(R.color.colorBlue));
                        txtEmail.setTextColor(getResources().getColor(R.color.colorBlue));
                        txtReferalCode.setTextColor(getResources().getColor(R.color.colorBlue));
                        txtSelectDepartment.setTextColor(getResources().getColor(R.color.colorGrey));
                        txtSelectClass.setTextColor(getResources().getColor(R.color.colorGrey));

                        txtUsername.setClickable(false);
                        txtUsername.setFocusable(false);
                        txtPhone.setClickable(false);
                        txtPhone.setFocusable(false);
                        txtFullName.setClickable(false);
                        txtFullName.setFocusable(false);
                        txtEmail.setClickable(false);
                        txtEmail.setFocusable(false);
                        txtReferalCode.setClickable(false);
                        txtReferalCode.setFocusable(false);
                        txtSelectDepartment.setClickable(false);
                        txtSelectDepartment.setFocusable(false);
                        txtSelectClass.setClickable(false);
                        txtSelectClass.setFocusable(false);

                        tvEditProfileEditText.setText(getResources().getString(R.string.edit));
                        btnActivityEditProfileSave.setClickable(false);
                        btnActivityEditProfileSave.setAlpha(0.5f);
                        // With editMode back at 0, the pickers, the photo tap and save stop
                        // acting, while the values already chosen stay in the fields.
                        editMode = 0;
                    }
                }
            });
            // Initial read-only look: dimmed orange hints, blue text, grey department and class,
            // every input unfocusable and the save button unclickable at half alpha.
            tilActivityEditProfileUsername.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_orange_withOpcity)));
            tilActivityEditProfilePhone.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_orange_withOpcity)));
            tilActivityEditProfileReferalCode.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_orange_withOpcity)));
            tilActivityEditProfileDepartment.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_orange_withOpcity)));

            txtUsername.setTextColor(getResources().getColor(R.color.colorBlue));
            txtPhone.setTextColor(getResources().getColor(R.color.colorBlue));
            txtFullName.setTextColor(getResources().getColor(R.color.colorBlue));
            txtEmail.setTextColor(getResources().getColor(R.color.colorBlue));
            txtReferalCode.setTextColor(getResources().getColor(R.color.colorBlue));
            txtSelectDepartment.setTextColor(getResources().getColor(R.color.colorGrey));
            txtSelectClass.setTextColor(getResources().getColor(R.color.colorGrey));

            txtUsername.setClickable(false);
            txtUsername.setFocusable(false);
            txtPhone.setClickable(false);
            txtPhone.setFocusable(false);
            txtFullName.setClickable(false);
            txtFullName.setFocusable(false);
            txtEmail.setClickable(false);
            txtEmail.setFocusable(false);
            txtReferalCode.setClickable(false);
            txtReferalCode.setFocusable(false);
            txtSelectDepartment.setClickable(false);
            txtSelectDepartment.setFocusable(false);
            txtSelectClass.setClickable(false);
            txtSelectClass.setFocusable(false);

            tvEditProfileEditText.setText(getResources().getString(R.string.edit));
            btnActivityEditProfileSave.setClickable(false);
            btnActivityEditProfileSave.setAlpha(0.5f);
            // basic_info is a cached JSON string holding result.dep_list and result.class_list.
            // When it is empty nothing is parsed here, and the class picker finds no classes.
            String basic_info = sharedPref.getString("basic_info", "");
            final ArrayList<ElementCountryCode> list = new ArrayList<>();

            // A JSONException while parsing here jumps to the outer catch, which skips all the
            // listener setup that follows.
            if (!basic_info.isEmpty()) {
                JSONObject json = new JSONObject(basic_info);
                JSONObject object = json.getJSONObject("result");
                JSONArray array = object.getJSONArray("dep_list");

                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject arrayElement = array.getJSONObject(i);
                        // Each department entry carries depId as its id, depName, two empty
                        // strings, manhajId as the fifth argument and -1 as the last.
                        list.add(new ElementCountryCode(arrayElement.getInt("depId"), arrayElement.getString("depName"), "",
                                "", arrayElement.getInt("manhajId"), -1));
                    }
                }
            }

            // Attaching a click listener makes the field clickable again, so taps arrive here even
            // in read-only mode. The list is rebuilt on every tap from class_list and keeps only
            // classes whose depId equals department_id; with department_id 3, only entries with
            // depId 3 are offered.
            findViewById(R.id.txtSelectClass).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ArrayList<ElementCountryCode> classes = new ArrayList<>();
                    if (!basic_info.isEmpty()) {
                        try {
                            JSONObject json = new JSONObject(basic_info);
                            JSONObject object = json.getJSONObject("result");
                            JSONArray array = object.getJSONArray("class_list");

                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject arrayElement = array.getJSONObject(i);
                                    if (department_id == arrayElement.getInt("depId")) {
                                        Log.e("MyClassId=", class_id + "=" + arrayElement.getInt("classId"));
                                        Log.e("==========", ">" + (class_id == arrayElement.getInt("classId") ? class_id : -1));
                                        // The last argument is class_id for the class already
                                        // chosen and -1 for every other class.
                                        classes.add(new ElementCountryCode(arrayElement.getInt("classId"), arrayElement.getString("classDesc"), arrayElement.getString("className"),
                                                arrayElement.getString("thumbnail"), arrayElement.getInt("depId"), class_id == arrayElement.getInt("classId") ? class_id : -1));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The no-class toast can show in both modes, while the dialog opens only at
                    // editMode 1.
                    if (classes.size() > 0) {
                        if (editMode == 1) {
                            type = 2;
                            dialogSelect(classes);
                        }
                    } else {
                        Toast.makeText(ActivityEditProfile.this, "No Class found", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Save needs editMode 1 and a chosen city. It then takes one of two paths: the direct
            // update_profile call below, or uploadImageToServer when a photo has been picked.
            findViewById(R.id.btnActivityEditProfileSave).setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceType")
                @Override
                public void onClick(View v) {
                    if (editMode == 0) {
                        // User is not allowed to update profile.
                        return;
                    }

                    // Without a city nothing is sent, and the banner reuses the choose-your-city
                    // prompt as its message.
                    if (selectedCity == null) {
                        Sneaker.with((ViewGroup) findViewById(R.id.vBottomView))
                                .setTitle("Error!!")
                                .setMessage(getResources().getString(R.string.choose_your_city), R.color.colorWhite)
                                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                .setCornerRadius(10, 5)
                                .sneak(R.color.error);
                        return;
                    }

                    // The upload path makes its own update_profile call once the image is
                    // accepted, so only one of the two branches talks to update_profile.
                    if (!photo.isEmpty()) {
                        uploadImageToServer();
                    } else {
                        // The progress dialog is hidden on every path of the callbacks below: a
                        // successful response, an unsuccessful one and a failure.
                        Prograssbar.showCustomProgress(ActivityEditProfile.this);
                        EditText edtSchool = findViewById(R.id.schoolName);
                        String schoolName = "";
                        if (TextUtils.isEmpty(edtSchool.getText().toString())) {
                            schoolName = "";
                        } else {
                            schoolName = edtSchool.getText().toString();
                        }

                        // Arguments in order: city id, school name, token, full name, email,
                        // department id, class id, stored student id and server_file_name. On this
                        // path server_file_name is empty unless an upload in this activity already
                        // succeeded.
                        userService.update_profile(String.valueOf(selectedCity.getId()), schoolName, AppHelper.getInstance().getToken(), txtFullName.getText().toString(), txtEmail.getText().toString(), String.valueOf(department_id), String.valueOf(class_id), sharedPref.getString("student_id", ""), server_file_name).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                    try {
                                        Prograssbar.hideCustomProgress();
                                        // The body can be read only once, so it is kept as a
                                        // string for logging and parsing.
                                        String resp = response.body().string();
                                        Log.e("response...-- ", "-->" + resp);
                                        JSONObject jsonObj = new JSONObject(resp);
                                        // The status is read as text and parsed, so both "-10" and
                                        // -10 match. A non-numeric status throws into the catch
                                        // below, and the progress is already hidden by then.
                                        if (Integer.parseInt(jsonObj.getString("status")) == -10) {
                                            SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                                            // loginSession is cleared and sessionexpired set
                                            // before LoginActivity opens in a new, cleared task,
                                            // so back cannot return to this screen.
                                            sharedPref.edit().putInt("loginSession", 0).commit();
                                            sharedPref.edit().putBoolean("sessionexpired", true).commit();
                                            startActivity(new Intent(ActivityEditProfile.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                            finish();
                                            return;
                                        }

                                        if (jsonObj.getInt("status") == 1) {
                                            SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            // The returned result replaces the cached user_data,
                                            // which getAllUserDetails reads the next time this
                                            // screen opens.
                                            editor.putString("user_data", jsonObj.getJSONObject("result").toString());
                                            editor.commit();
                                            editor.apply();
                                            // The screen finishes when the success banner is
                                            // dismissed, about two seconds after it appears.
                                            Sneaker.with((ViewGroup) findViewById(R.id.vBottomView))
                                                    .setTitle(getResources().getString(R.string.success))
                                                    .setMessage("" + jsonObj.getString("message"))
                                                    .setCornerRadius(10, 5)
                                                    .setDuration(2000)
                                                    .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                                    .setOnSneakerDismissListener(new OnSneakerDismissListener() {
                                                        @Override
                                                        public void onDismiss() {
                                                            finish();
                                                        }
                                                    })
                                                    .setCornerRadius(10, 5)
                                                    .sneak(R.color.success);
                                        } else {
                                            // Any other status keeps the screen open in edit mode
                                            // and shows the server's message.
                                            Sneaker.with((ViewGroup) findViewById(R.id.vBottomView))
                                                    .setTitle("Error!!")
                                                    .setMessage("" + jsonObj.getString("message"), R.color.colorWhite)
                                                    .setDuration(2000)
                                                    .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                                    .setCornerRadius(10, 5)
                                                    .sneak(R.color.error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // An HTTP error status ends here, with the generic network
                                    // banner rather than a server message.
                                    Prograssbar.hideCustomProgress();
                                    showNetworkError();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // A transport failure only hides the progress, without any
                                // message, and the screen stays in edit mode.
                                Prograssbar.hideCustomProgress();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers pass isUpdate as true to open straight into edit mode; this runs after the
        // read-only setup above so that it wins.
        Boolean editView = getIntent().getBooleanExtra("isUpdate", false);
        if (editView) {
            makeEditView();
        }
    }

    /**
     * Switches to edit mode. It unlocks only the school, full name, email and class fields and
     * brightens the save button; username, phone, referral code and department stay unfocusable,
     * so those values are shown and sent as loaded.
     */
    private void makeEditView() {
        EditText edtSchool = findViewById(R.id.schoolName);

        edtSchool.setClickable(true);
        edtSchool.setFocusableInTouchMode(true);
        edtSchool.setFocusable(true);
        final TextInputLayout tilActivityEditProfileUsername = findViewById(R.id.tilActivityEditProfileUsername);
        final TextInputEditText txtUsername = findViewById(R.id.txtUsername);

        final TextInputLayout tilActivityEditProfilePhone = findViewById(R.id.tilActivityEditProfilePhone);
        final TextInputEditText txtPhone = findViewById(R.id.txtPhone);

        final TextInputLayout tilActivityEditProfileFullName = findViewById(R.id.tilActivityEditProfileFullName);
        final TextInputEditText txtFullName = findViewById(R.id.txtFullName);

        final TextInputLayout tilActivityEditProfileEmail = findViewById(R.id.tilActivityEditProfileEmail);
        final TextInputEditText txtEmail = findViewById(R.id.txtEmail);

        final TextInputLayout tilActivityEditProfileReferalCode = findViewById(R.id.tilActivityEditProfileReferalCode);
        final TextInputEditText txtReferalCode = findViewById(R.id.txtReferalCode);

        final TextInputLayout tilActivityEditProfileDepartment = findViewById(R.id.tilActivityEditProfileDepartment);
        final TextInputEditText txtSelectDepartment = findViewById(R.id.txtSelectDepartment);

        final TextInputLayout tilActivityEditProfileClass = findViewById(R.id.tilActivityEditProfileClass);
        final TextInputEditText txtSelectClass = findViewById(R.id.txtSelectClass);

        final Button btnActivityEditProfileSave = findViewById(R.id.btnActivityEditProfileSave);

        final TextView tvEditProfileEditText = findViewById(R.id.tvEditProfileEditText);

        tilActivityEditProfileUsername.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_orange)));
        tilActivityEditProfilePhone.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_orange)));
        tilActivityEditProfileReferalCode.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_orange)));
        // The class hint turns dark to mark it as pickable, while the department hint keeps its
        // read-only colour.
        tilActivityEditProfileClass.setDefaultHintTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.light_black)));

        txtUsername.setTextColor(getResources().getColor(R.color.light_black));
        txtFullName.setTextColor(getResources().getColor(R.color.light_black));
        txtEmail.setTextColor(getResources().getColor(R.color.light_black));
        txtPhone.setTextColor(getResources().getColor(R.color.light_black));
        txtReferalCode.setTextColor(getResources().getColor(R.color.light_black));
        txtSelectDepartment.setTextColor(getResources().getColor(R.color.colorGrey));
        txtSelectClass.setTextColor(getResources().getColor(R.color.light_black));

        txtFullName.setClickable(true);
        // setFocusableInTouchMode(true) is what lets a tap focus the field and raise the keyboard;
        // the class field gets only setFocusable, because its taps open the picker instead.
        txtFullName.setFocusableInTouchMode(true);
        txtFullName.setFocusable(true);
        txtEmail.setFocusableInTouchMode(true);
        txtEmail.setClickable(true);
        txtEmail.setFocusable(true);
        txtSelectClass.setClickable(true);
        txtSelectClass.setFocusable(true);
        // The save button is made clickable again here; its listener still checks editMode itself.
        btnActivityEditProfileSave.setClickable(true);
        btnActivityEditProfileSave.setFocusable(true);
        btnActivityEditProfileSave.setAlpha(1f);

        // From here the city, class and photo pickers and the save button respond.
        editMode = 1;

        // With the label now reading cancel, the next tap on it takes the read-only branch in
        // onCreate.
        tvEditProfileEditText.setText(getResources().getString(R.string.cancel));
    }

    /**
     * Fetches the profile from get_profile using the token, student id, FCM token and telecom
     * value from AppHelper. Only a status of 1 is cached, along with the flag that skips this
     * fetch on later opens; other answers leave the fields empty and the flag at 0, so the next
     * open tries again.
     */
    private void checkProfileData() {
        try {
            Prograssbar.showCustomProgress(ActivityEditProfile.this);
            AppHelper instance = AppHelper.getInstance();
            // Called on the AppHelper instance before getTelecom is read for the request below.
            instance.setNetworkProvider(ActivityEditProfile.this);
            userService.get_profile(instance.getToken(), instance.getStudentId(), instance.getFcmToken(), instance.getTelecom()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Prograssbar.hideCustomProgress();
                        try {
                            String resp = response.body().string();
                            Log.e("response...-- ", "-->" + resp);
                            JSONObject jsonObj = new JSONObject(resp);
                            if (jsonObj.getInt("status") == 1) {
                                SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("user_data", jsonObj.getJSONObject("result").toString());
                                // Setting profile_data to 1 makes later opens read the cached
                                // user_data instead of calling the server.
                                editor.putInt("profile_data", 1);
                                editor.commit();
                                editor.apply();
                                // Fills the fields only after the profile is stored, because
                                // getAllUserDetails reads it back from preferences.
                                getAllUserDetails();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An HTTP error leaves the fields empty without any message.
                        Prograssbar.hideCustomProgress();
                    }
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

    /**
     * Fills the form from the cached user_data JSON and sets department_id and class_id from it.
     * Names for the department and class come from matching ids in basic_info. Every step sits in
     * one try block, so a missing key or malformed JSON stops the filling at that point without a
     * message.
     */
    private void getAllUserDetails() {
        try {
            final TextInputEditText txtUsername = findViewById(R.id.txtUsername);
            final TextInputEditText txtPhone = findViewById(R.id.txtPhone);
            final TextInputEditText txtFullName = findViewById(R.id.txtFullName);
            final TextInputEditText txtEmail = findViewById(R.id.txtEmail);
            final TextInputEditText txtReferalCode = findViewById(R.id.txtReferalCode);
            final TextInputEditText txtSelectDepartment = findViewById(R.id.txtSelectDepartment);
            final TextInputEditText txtSelectClass = findViewById(R.id.txtSelectClass);

            SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
            // With no profile cached, the fields keep their layout defaults and both ids stay as
            // they are.
            if (sharedPref.getString("user_data", "") != "") {
                JSONObject object = new JSONObject(sharedPref.getString("user_data", ""));
                Log.e("DDDD", "" + object.toString());
                // Each getString throws on a missing key, which jumps to the catch and leaves the
                // fields after it unset.
                txtUsername.setText("" + object.getString("username"));
                txtPhone.setText("" + object.getString("phone"));
                txtFullName.setText("" + object.getString("fullName"));
                txtEmail.setText("" + object.getString("email"));
                txtReferalCode.setText("" + object.getString("invite_referal"));
                // department_id filters the class picker and is sent on save, even though the
                // department field itself stays locked.
                department_id = object.getInt("depId");
                String basic_info = sharedPref.getString("basic_info", "");
                CircleImageView thumbImage = findViewById(R.id.civFragmentSettingUserImage);
                // An empty image value keeps the layout's default picture; otherwise Picasso shows
                // the placeholder while loading and the same picture on error.
                if (!object.getString("image").isEmpty()) {
                    Picasso.with(this)
                            .load(object.getString("image"))
                            .error(R.drawable.nouser)
                            .placeholder(R.drawable.nouser)
                            .into(thumbImage);
                }
                if (!basic_info.isEmpty()) {
                    JSONObject json = new JSONObject(basic_info);
                    JSONObject resultObject = json.getJSONObject("result");
                    JSONArray depArray = resultObject.getJSONArray("dep_list");
                    if (depArray.length() > 0) {
                        for (int i = 0; i < depArray.length(); i++) {
                            JSONObject explrObject = depArray.getJSONObject(i);
                            // The department text is the depName whose depId equals the profile's
                            // depId; with no match the field stays empty.
                            if (object.getInt("depId") == explrObject.getInt("depId")) {
                                txtSelectDepartment.setText("" + explrObject.getString("depName"));
                            }
                        }
                    }
                    JSONArray classArray = resultObject.getJSONArray("class_list");
                    if (classArray.length() > 0) {
                        for (int i = 0; i < classArray.length(); i++) {
                            JSONObject explrObject = classArray.getJSONObject(i);
                            // class_id is set only when a class matches, so without a match it
                            // keeps its current value, 0 on a fresh screen.
                            if (object.getInt("classId") == explrObject.getInt("classId")) {
                                txtSelectClass.setText("" + explrObject.getString("classDesc"));
                                class_id = explrObject.getInt("classId");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a rounded list dialog for whichever field type names, so callers set type first. A row
     * tap applies the pick at once, and OK then adds the follow-up step for department or class.
     */
    private void dialogSelect(final ArrayList<ElementCountryCode> element) {
        try {
            LayoutInflater inflater = LayoutInflater.from(ActivityEditProfile.this);
            View mView = inflater.inflate(R.layout.dialog_select, null);
            final Dialog mDialog = new Dialog(ActivityEditProfile.this, R.style.dialogRound);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            TextView tvDialogSelect = mView.findViewById(R.id.tvDialogSelect);
            if (type == 1) {
                tvDialogSelect.setText(getResources().getString(R.string.choose_your_dept));
            } else if (type == 2) {
                tvDialogSelect.setText(getResources().getString(R.string.choose_your_class));
            } else if (type == 3) {
                tvDialogSelect.setText(getResources().getString(R.string.choose_your_city));
            }
            TextView tvDialogSelectCancel = mView.findViewById(R.id.tvDialogSelectCancel);
            TextView tvDialogSelectOk = mView.findViewById(R.id.tvDialogSelectOk);
            // A one-element array, because the anonymous listeners below can only use effectively
            // final locals yet must record the tapped row.
            final ElementCountryCode[] objElementCountryCode = {null};
            RecyclerView mRecyclerView = mView.findViewById(R.id.rvDialogSelect);
            // With an empty list no adapter is set, so the dialog shows no rows and OK only closes
            // it.
            if (element.size() > 0) {
                AdapterSelectFurtherDetail adapter = new AdapterSelectFurtherDetail(ActivityEditProfile.this, element, new AdapterSelectFurtherDetail.DashboardListeners() {
                    // The pick is applied on tap, before OK. Tapping a city row and then Cancel
                    // still keeps the new city and its label.
                    public void rowClick(View view, int position) {
                        objElementCountryCode[0] = element.get(position);
                        if (type == 1) {
                            department_id = objElementCountryCode[0].getId();
                        } else if (type == 3) {
                            selectedCity = objElementCountryCode[0];
                            cityLabel.setText(selectedCity.getName());
                        } else {
                            class_id = objElementCountryCode[0].getId();
                        }
                    }
                });
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(ActivityEditProfile.this);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(adapter);
                mRecyclerView.setLayoutManager(mLayoutManager);
            }
            tvDialogSelectCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            // OK does nothing more unless a row was tapped. City picks need no step here, because
            // rowClick already stored them.
            tvDialogSelectOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TextView txtSelectClass = findViewById(R.id.txtSelectClass);
                    if (objElementCountryCode[0] != null) {
                        if (type == 1) {
                            department_id = objElementCountryCode[0].getId();
                            // Changing department resets class_id to 0, so a class from the old
                            // department is not sent.
                            class_id = 0;
                        } else if (type == 2) {
                            class_id = objElementCountryCode[0].getId();
                            // Only the class field's text is updated here; for a department pick,
                            // the department field keeps its old text.
                            txtSelectClass.setText("" + objElementCountryCode[0].getName());
                        }

                    }
                    mDialog.dismiss();
                }
            });
            // Keeps the keyboard from opening when the dialog appears.
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            mDialog.show();
            Window window = mDialog.getWindow();
            // The window background is made transparent after show, so the dialog's own rounded
            // layout is what shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers take photo, choose from library and cancel. The camera or gallery intent starts only
     * when Utility.checkPermission returns true at the moment of the tap.
     */
    private void imagePicker() {
        try {
            // Prograssbar keeps its dialog in a static field, and a showing one is hidden before
            // the chooser opens.
            if (Prograssbar.progressDialog != null && Prograssbar.progressDialog.isShowing()) {
                Prograssbar.progressDialog.hide();
            }
            final CharSequence[] items = {getResources().getString(R.string.take_photo), getResources().getString(R.string.choose_from_lib), getResources().getString(R.string.cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEditProfile.this);
            builder.setTitle(getResources().getString(R.string.add_photo));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    boolean result = Utility.checkPermission(ActivityEditProfile.this);
                    // Options are matched by their localized label text rather than by position,
                    // so each label must differ from the others.
                    if (items[item].equals(getResources().getString(R.string.take_photo))) {
                        userChosenTask = getResources().getString(R.string.take_photo);
                        if (result) {
                            cameraIntent();
                        }
                    } else if (items[item].equals(getResources().getString(R.string.choose_from_lib))) {
                        userChosenTask = getResources().getString(R.string.choose_from_lib);
                        if (result) {
                            galleryIntent();
                        }
                    } else if (items[item].equals(getResources().getString(R.string.cancel))) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the camera with a file URI from CameraUtils as its output. The URI is kept in
     * fileUri, because the result Intent does not carry the image location.
     */
    private void cameraIntent() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri = CameraUtils.getOutputMediaFileUri(ActivityEditProfile.this);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a chooser for any image type; the picked item comes back as a content URI in the
     * result Intent.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Turns a picker result into a file path in photo and shows it as a preview; the upload
     * happens only later, on save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick leaves photo and the preview unchanged.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == SELECT_FILE) {
                    // The gallery URI is turned into a file path, because the upload later reads
                    // the image with FileInputStream.
                    photo = FileUtils.getRealPath(ActivityEditProfile.this, data.getData());
                    onCaptureImageResult();
                } else if (requestCode == REQUEST_CAMERA) {
                    String path = "";
                    // On API 23 and above the camera URI is resolved through FileUtils; on 22 and
                    // below its path is used directly.
                    if (Build.VERSION.SDK_INT > 22) {
                        path = FileUtils.getRealPath(ActivityEditProfile.this, fileUri);
                    } else {
                        path = fileUri.getPath();
                    }
                    Log.d("##", "Uploading file path1:" + path);
                    photo = path;
                    onCaptureImageResult();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the whole file for the preview; a file that cannot be decoded gives a null bitmap,
     * which clears the image view.
     */
    private void onCaptureImageResult() {
        CircleImageView thumbImage = findViewById(R.id.civFragmentSettingUserImage);
        thumbImage.setImageBitmap(BitmapFactory.decodeFile(photo));
    }

    /**
     * Wraps plain text as a form part, here the student id sent alongside the file in
     * media_upload.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }

    @NonNull
    private MultipartBody.Part prepareFilePart(String partName, File file) {
        String file_name = "";
        RequestBody requestFile = null;
        if (file != null) {
            Log.e("sdsd", "" + file.getAbsolutePath());
            requestFile = RequestBody.create(MediaType.parse("*/*"), file);
            file_name = file.getName();
        }
        return MultipartBody.Part.createFormData(partName, file_name, requestFile);
    }

    /**
     * Two chained requests. media_upload sends the photo, and only when it returns status "1" does
     * its file_name go into update_profile. The progress dialog shown here stays up across both
     * calls. It is hidden by the second call's response, by an upload answer other than status 1
     * or -10, or by either call's failure.
     */
    private void uploadImageToServer() {
        // The parts list holds at most one entry, the "mediafile" part.
        List<MultipartBody.Part> parts = new ArrayList<>();
        SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
        // Makes a smaller copy of the chosen photo for the upload; see saveBitmapToFile. A photo
        // that cannot be read or decoded gives null, and then nothing is sent.
        File file = saveBitmapToFile(photo);
        // Both checks must pass before a part is added; the shrunken copy is what gets sent, not
        // the picked file.
        if (!photo.isEmpty() && file != null) {
            parts.add(prepareFilePart("mediafile", file));
        }
        // With no part there is no request, no progress and no message, so the save tap has no
        // visible effect.
        if (parts.size() > 0) {
            Prograssbar.showCustomProgress(this);
            userService.media_upload(AppHelper.getInstance().getToken(), createPartFromString(sharedPref.getString("student_id", "")), parts)
                    .enqueue(new Callback<ResponseBody>() {
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                try {
                                    String resp = response.body().string();
                                    Log.e("Post create ...", "-->" + resp);
                                    JSONObject jsonObj = new JSONObject(resp);
                                    // The same session-expiry handling as the direct save path,
                                    // applied to the upload answer before its result is used.
                                    if (Integer.parseInt(jsonObj.getString("status")) == -10) {
                                        SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                                        sharedPref.edit().putInt("loginSession", 0).commit();
                                        sharedPref.edit().putBoolean("sessionexpired", true).commit();
                                        startActivity(new Intent(ActivityEditProfile.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        finish();
                                        return;
                                    }
                                    // The upload status is compared as text, so only "1" or a
                                    // number 1 continues to the profile update.
                                    if (jsonObj.getString("status").equalsIgnoreCase("1")) {
                                        SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        // The uploaded file's URL is cached as file_url; this
                                        // class only writes it.
                                        editor.putString("file_url", jsonObj.getJSONObject("result").getString("file_url"));
                                        editor.commit();
                                        editor.apply();
                                        // The server's file name is kept in the field, so it is
                                        // also sent by update_profile below.
                                        server_file_name = jsonObj.getJSONObject("result").getString("file_name");
                                        final TextInputEditText txtFullName = findViewById(R.id.txtFullName);
                                        final TextInputEditText txtEmail = findViewById(R.id.txtEmail);
                                        EditText edtSchool = findViewById(R.id.schoolName);
                                        String schoolName = "";
                                        if (TextUtils.isEmpty(edtSchool.getText().toString())) {
                                            schoolName = "";

                                        } else {
                                            schoolName = edtSchool.getText().toString();
                                        }

                                        // selectedCity cannot be null here, because save checked
                                        // it before calling uploadImageToServer. The arguments
                                        // follow the same order as on the direct save path.
                                        userService.update_profile(String.valueOf(selectedCity.getId()),
                                                schoolName, AppHelper.getInstance().getToken(), txtFullName.getText().toString(),
                                                txtEmail.getText().toString(), String.valueOf(department_id), String.valueOf(class_id),
                                                sharedPref.getString("student_id", ""), server_file_name).enqueue(new Callback<ResponseBody>() {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                if (response.isSuccessful()) {
                                                    // This is where the progress shown before the upload
                                                    // is finally hidden on success.
                                                    Prograssbar.hideCustomProgress();
                                                    try {
                                                        String resp = response.body().string();
                                                        Log.e("response...-- ", "-->" + resp);
                                                        JSONObject jsonObj = new JSONObject(resp);
                                                        if (Integer.parseInt(jsonObj.getString("status")) == -10) {
                                                            SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                                                            sharedPref.edit().putInt("loginSession", 0).commit();
                                                            sharedPref.edit().putBoolean("sessionexpired", true).commit();
                                                            startActivity(new Intent(ActivityEditProfile.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                            finish();
                                                            return;
                                                        }
                                                        // Status 1 stores the returned profile and closes
                                                        // the screen when the banner is dismissed, as on the
                                                        // direct path.
                                                        if (jsonObj.getInt("status") == 1) {
                                                            SharedPreferences sharedPref = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = sharedPref.edit();
                                                            editor.putString("user_data", jsonObj.getJSONObject("result").toString());
                                                            editor.commit();
                                                            editor.apply();
                                                            Sneaker.with((ViewGroup) findViewById(R.id.vBottomView))
                                                                    .setTitle(getResources().getString(R.string.success))
                                                                    .setMessage("" + jsonObj.getString("message"), R.color.colorWhite)
                                                                    .setDuration(2000)
                                                                    .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                                                    .setCornerRadius(10, 5)
                                                                    .setOnSneakerDismissListener(new OnSneakerDismissListener() {
                                                                        @Override
                                                                        public void onDismiss() {
                                                                            finish();
                                                                        }
                                                                    })
                                                                    .sneak(R.color.success);
                                                        } else {
                                                            Sneaker.with((ViewGroup) findViewById(R.id.vBottomView))
                                                                    .setTitle("Error!!")
                                                                    .setMessage("" + jsonObj.getString("message"), R.color.colorWhite)
                                                                    .setDuration(2000)
                                                                    .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                                                    .setCornerRadius(10, 5)
                                                                    .sneak(R.color.error);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Prograssbar.hideCustomProgress();
                                                    showNetworkError();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                Prograssbar.hideCustomProgress();
                                            }
                                        });
                                    } else {
                                        // A rejected upload never reaches update_profile, so
                                        // nothing about the profile is saved.
                                        Prograssbar.hideCustomProgress();
                                        Sneaker.with((ViewGroup) findViewById(R.id.vBottomView))
                                                .setTitle("Error!!")
                                                .setMessage("" + jsonObj.getString("message"), R.color.colorWhite)
                                                .setDuration(2000)
                                                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                                .setCornerRadius(10, 5)
                                                .sneak(R.color.error);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An HTTP error on the upload request ends the whole save with the
                                // generic network banner.
                                Prograssbar.hideCustomProgress();
                                showNetworkError();
                            }
                            // These log lines run after every branch above except the
                            // session-expiry return.
                            Log.e("Responseeee", "");
                            Log.v("Upload", "success");
                        }

                        // A transport failure on the upload logs its message and hides the
                        // progress, with nothing shown to the user.
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.e("Upload error:", "" + t.getMessage());
                            Prograssbar.hideCustomProgress();
                        }
                    });
        }
    }

    /**
     * Shrinks the image at file_path and writes it as JPEG at quality 50, whatever its original
     * format, to a file of the same name in the app's cache; the picked file stays as it is. The
     * caller then uploads that copy. Returns null on any failure, including a missing or
     * undecodable file.
     */
    public File saveBitmapToFile(String file_path) {
        try {
            File file = new File(file_path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. With inJustDecodeBounds set, outWidth and
            // outHeight report the source size and no bitmap is allocated, so the inSampleSize of
            // 6 does not change them.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;
            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // The new size we want to scale to
            final int REQUIRED_SIZE = 110;
            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles scale while both halved sides stay at least 110. For a 1200x900 image: scale
            // 1 gives 600 and 450, so 2; then 300 and 225, so 4; then 150 and 112, so 8; at 8, 75
            // is below 110 and the loop stops, decoding to about 150x112.
            while (options.outWidth / scale / 2 >= REQUIRED_SIZE && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }


            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // The second pass decodes for real at the chosen power of two, so only the reduced
            // bitmap is held in memory.
            options2.inSampleSize = scale;
            inputStream = new FileInputStream(file);
            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, options2);
            inputStream.close();
            // the smaller copy goes to the cache, so the original image file is kept
            file = new File(getCacheDir(), file.getName());
            // createNewFile returns false when a file of that name already exists, and the stream
            // below then overwrites it.
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);

            // A null bitmap from the second decode makes compress throw, which the catch turns
            // into a null result.
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50 /*ignored for PNG*/, outputStream);
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
