/*
 * Runs the app's main dashboard screen. Once the view is built it checks the device session, then
 * fetches app settings, then the student profile, and from the profile the course lists, ads and
 * hot books; each list is shown, or its empty-state layout is. Most state lives in the AppHelper
 * singleton and the "Qalam" SharedPreferences, so each network callback reads what the one before
 * it stored, and the chain only moves on when a response reports status 1. When the fragment is
 * given arguments, it separately resolves the student's school and then shows a timed one-question
 * quiz whose answer is posted to the server. Dialogs on top of the screen handle payments, city
 * updates, parental requests, announcements and forced re-login.
 */
package com.ralsanor.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.irozon.sneaker.Sneaker;
import com.ralsanor.Adapter.AdapterEnrolledRecommendedCourses;
import com.ralsanor.Adapter.HotBookAdapter;
import com.ralsanor.Element.Announcement;
import com.ralsanor.Element.ElementContestQuestion;
import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.Element.ElementSchool;
import com.ralsanor.Element.HotBook;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.Utils.PaymentAlertModel;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.net.ActivityContest;
import com.ralsanor.net.ActivityCourseDetails;
import com.ralsanor.net.ActivityEditProfile;
import com.ralsanor.net.ActivityPayNow;
import com.ralsanor.net.ActivityPaymentNowDetails;
import com.ralsanor.net.ActivityEnrolledCourseDetails;
import com.ralsanor.net.BuyCourseItemList;
import com.ralsanor.net.LoginActivity;
import com.ralsanor.net.MainActivity;
import com.ralsanor.net.R;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the click listener for the hot book list, so a tapped book goes through onItemClick
 * to the ownership check.
 */
public class FragmentWatch extends Fragment implements HotBookAdapter.onItemClickListener {
    private static final String TAG = FragmentWatch.class.getCanonicalName();
    /**
     * Activity captured in onCreateView. The network callbacks and dialogs use it for views,
     * preferences and strings, so it must be set before any request starts.
     */
    Activity context;
    /**
     * 1-based index of the radio button the student picked, from 1 to 4. It stays -1 until a
     * submit is made with a checked answer.
     */
    int userAnswerIndex = -1;
    /**
     * 1-based index of the correct answer, parsed from the question's "true_ans" text. It is -1
     * until a question is loaded.
     */
    int trueAnswerIndex = -1;
    String correctAnswer = "";
    String selected_answer = "";
    /**
     * Question shown in the quiz. saveAnswer reads its ids, so a submit only works once
     * setQuizRamadanViews has parsed at least one question.
     */
    ElementContestQuestion elementContestQuestion;
    String depId = "";
    /**
     * Backing list handed to HotBookAdapter. getHotBooks clears and refills this same instance, so
     * the adapter sees the new rows after notifyDataSetChanged.
     */
    List<HotBook> hotBooks = new ArrayList<>();
    HotBookAdapter hotBookAdapter;
    /**
     * Set when the profile's parentalRequestStatus is "Pending". checkStudentDetailUpdated reads
     * it later to decide whether to offer accepting the parent.
     */
    boolean isThereParentRequest = false;
    /**
     * itemClicked stops repeated taps on a locked course from stacking payment dialogs; every
     * payment dialog button and onResume clear it. isUpdateProfileApi makes loadProfileInfo start
     * the course, ads and download work only on its first success; a pull to refresh sets it back
     * to false.
     */
    private Boolean itemClicked = false, isUpdateProfileApi = false;
    private ShimmerFrameLayout shimmer_view_container, shimmer_view_container_bottom, shimmer_view_hot_books;
    private RecyclerView rvFragmentWatchEnrolledCourses, rvFragmentWatchRecommendedCourses, rvFragmentWatchHotBooks;
    AdapterEnrolledRecommendedCourses adapterEnrolledCourses, adapterRecommendedCourses;
    private LinearLayout llActivityNoHotBooksFound, llActivityNoEnrolledCoursesFound, llActivityNoRecommendedCoursesNotFound, llActivityQuizLayout, llFragmentWatchSearchBar, llFragmentWatchParentQuestion;
    private TabLayout tabs;
    /**
     * Class list taken from the cached basic_info. It is kept so the tab listener can map a tab
     * position back to its classId.
     */
    private JSONArray classListArray;
    private TextView tvFragmentWatchParentQuestion;
    /**
     * Quiz countdown, kept so the submit handler can cancel it before saving.
     */
    private CountDownTimer countdownTimer;
    AdsViewFragment adsViewFragment;
    UserService userService;
    /**
     * Schools returned by getRamadanSchools. The school chooser reads entries 0 and 1 from it.
     */
    ArrayList<ElementSchool> schoolList = new ArrayList<>();

    /**
     * Closes the ads dialog if showAdsFragment created one; it does nothing when no ads dialog
     * exists yet.
     */
    public void stopAds() {
        if (adsViewFragment != null)
            adsViewFragment.dismiss();
    }

    /**
     * Fetches ad settings and stores the "result" object in AppHelper. A "result" that is an array
     * counts as no ads and leaves the stored value untouched. Unparsable JSON clears the stored
     * value to null. Read errors and failed calls change nothing.
     */
    private void loadAds() {
        AppHelper.getInstance().loadAds(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        Log.d(TAG, "Ads:reseponseString => " + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.has("result")) {
                           // The key can hold an array instead of an object, and getJSONObject
                           // would throw on it, so the method returns first.
                           if (jsonObject.opt("result") instanceof JSONArray) {
                               return;
                           }
                            JSONObject resultObject = jsonObject.getJSONObject("result");
                            AppHelper.getInstance().setAdsJSON(resultObject);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppHelper.getInstance().setAdsJSON(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Shows the ads as a dialog fragment on the host activity's fragment manager, and keeps it so
     * stopAds can dismiss it.
     */
    private void showAdsFragment(JSONArray adsArray) {
        adsViewFragment = new AdsViewFragment(adsArray);
        adsViewFragment.show(getActivity().getSupportFragmentManager(), "View Ads");
    }

    /**
     * Inflates the dashboard and starts the quiz flow when arguments are present. Any argument
     * bundle triggers checkSchool, but the quiz layout is visible only for type "ramadan".
     * Exceptions during setup are printed and the view is still returned.
     */
    public View onCreateView(LayoutInflater inflate, ViewGroup viewGroup, Bundle savedState) {
        View view = inflate.inflate(R.layout.fragment_watch, viewGroup, false);
        try {
            // Stored here because later callbacks run after this method returns and still need the
            // host activity.
            context = getActivity();
            AppHelper.getInstance().setNetworkProvider(context);
            view = inflate.inflate(R.layout.fragment_watch, viewGroup, false);
            llActivityQuizLayout = view.findViewById(R.id.llActivityQuizLayout);
            // The floating button opens a chat page in whichever app handles the URL.
            FloatingActionButton floatingActionButton = view.findViewById(R.id.fab_whatsapp);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWhatsApp();
                }
            });
            tabs = view.findViewById(R.id.tabs);
            llFragmentWatchSearchBar = view.findViewById(R.id.llFragmentWatchSearchBar);
            llFragmentWatchParentQuestion = view.findViewById(R.id.llFragmentWatchParentQuestion);
            tvFragmentWatchParentQuestion = view.findViewById(R.id.tvFragmentWatchParentQuestion);
            // All four values arrive as strings: questions and schools are JSON arrays, and the
            // duration must parse as a whole number of seconds.
            if (getArguments() != null) {
                String type = getArguments().getString("type");
                String durationInSeconds = getArguments().getString("question_duration_in_seconds");
                String questions = getArguments().getString("questions");
                String schools = getArguments().getString("schools");
                Log.e("watch", "type => " + type + " duration => " + durationInSeconds + " questions => " + questions + " schools => " + schools);
                if (!TextUtils.isEmpty(type) && type.equals("ramadan")) {
                    llActivityQuizLayout.setVisibility(View.VISIBLE);
                } else {
                    llActivityQuizLayout.setVisibility(View.GONE);
                }
                // Runs for any type. The school lookup decides whether the quiz is shown directly
                // or the student must choose a school first.
                checkSchool(type, durationInSeconds, questions, schools);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Fills the quiz from the passed JSON and starts the countdown. Only the first school pair and
     * the first question are used. Example: true_ans "3" sets trueAnswerIndex to 3 and
     * correctAnswer to the question's ans3 text. The timer is created even when parsing fails, so
     * durationInSeconds must still hold a valid number.
     */
    public void setQuizRamadanViews(String type, String durationInSeconds, String questions, String schools) {
        ImageView leftSchoolLogo = llActivityQuizLayout.findViewById(R.id.image_left_school_logo);
        TextView leftSchoolScore = llActivityQuizLayout.findViewById(R.id.text_left_school_score);
        ImageView rightSchoolLogo = llActivityQuizLayout.findViewById(R.id.image_right_school_logo);
        TextView rightSchoolScore = llActivityQuizLayout.findViewById(R.id.text_right_school_score);
        TextView questionText = llActivityQuizLayout.findViewById(R.id.text_question);
        RadioButton radioAnswer1 = llActivityQuizLayout.findViewById(R.id.radio_question_1_ans1);
        RadioButton radioAnswer2 = llActivityQuizLayout.findViewById(R.id.radio_question_1_ans2);
        RadioButton radioAnswer3 = llActivityQuizLayout.findViewById(R.id.radio_question_1_ans3);
        RadioButton radioAnswer4 = llActivityQuizLayout.findViewById(R.id.radio_question_1_ans4);
        TextView countdownTextview = llActivityQuizLayout.findViewById(R.id.countdown_textview);
        Button submitButton = llActivityQuizLayout.findViewById(R.id.btn_submit_ramadan_quiz);

        try {
            // Schools are read with org.json and questions with Gson. A JSONException from the
            // schools string skips both blocks below, but not the timer.
            JSONArray schoolsJSONArray = new JSONArray(schools);
            JsonArray questionsJSONArray = new Gson().fromJson(questions, JsonArray.class);
            if (schoolsJSONArray.length() > 0) {
                JSONObject school1 = schoolsJSONArray.getJSONObject(0);
                // A single school leaves the right side empty.
                JSONObject school2 = schoolsJSONArray.optJSONObject(1);
                leftSchoolScore.setText(school1.getString("score"));
                if (school2 != null)
                    rightSchoolScore.setText(school2.getString("score"));
                // Picasso shows the noimage drawable while the logo loads and again if the logo
                // URL fails.
                Picasso.with(context).load(school1.getString("logo")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(leftSchoolLogo);
                if (school2 != null)
                    Picasso.with(context).load(school2.getString("logo")).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(rightSchoolLogo);
            }

            // An empty questions array leaves the radio labels unset and elementContestQuestion
            // null.
            if (questionsJSONArray.size() > 0) {
                questionText.setText(questionsJSONArray.get(0).getAsJsonObject().get("que_desc").getAsString());
                radioAnswer1.setText(questionsJSONArray.get(0).getAsJsonObject().get("ans1").getAsString());
                radioAnswer2.setText(questionsJSONArray.get(0).getAsJsonObject().get("ans2").getAsString());
                radioAnswer3.setText(questionsJSONArray.get(0).getAsJsonObject().get("ans3").getAsString());
                radioAnswer4.setText(questionsJSONArray.get(0).getAsJsonObject().get("ans4").getAsString());
                ElementContestQuestion question = new Gson().fromJson(questionsJSONArray.get(0).getAsJsonObject(), ElementContestQuestion.class);
                // true_ans arrives as text, for example "2", and becomes the index passed to
                // getTheCorrectAnswer.
                trueAnswerIndex = Integer.parseInt(questionsJSONArray.get(0).getAsJsonObject().get("true_ans").getAsString());
                elementContestQuestion = question;
                correctAnswer = getTheCorrectAnswer(trueAnswerIndex, question);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Counts down durationInSeconds * 1000 ms in one-second ticks. For example, "30" gives
        // 30000 ms, and a tick with 29500 ms left shows 29 because of integer division.
        countdownTimer = new CountDownTimer(Long.parseLong(durationInSeconds) * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Update the countdown timer TextView
                countdownTextview.setText(String.valueOf(millisUntilFinished / 1000));
            }

            // Once time runs out, the student can no longer submit, and the quiz is hidden without
            // saving an answer.
            public void onFinish() {
                // Handle time's up
                Toast.makeText(context, "Time's up!", Toast.LENGTH_SHORT).show();
                submitButton.setEnabled(false);
                llActivityQuizLayout.setVisibility(View.GONE);
            }
        }.start();

        // Rejects a submit with nothing checked. Otherwise it records the 1-based index and the
        // text of the first checked option.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!radioAnswer1.isChecked() && !radioAnswer2.isChecked() && !radioAnswer3.isChecked() && !radioAnswer4.isChecked()) {
                    Toast.makeText(context, "Please select an answer", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (radioAnswer1.isChecked()) {
                        userAnswerIndex = 1;
                        selected_answer = radioAnswer1.getText().toString();
                    } else if (radioAnswer2.isChecked()) {
                        userAnswerIndex = 2;
                        selected_answer = radioAnswer2.getText().toString();
                    } else if (radioAnswer3.isChecked()) {
                        userAnswerIndex = 3;
                        selected_answer = radioAnswer3.getText().toString();
                    } else if (radioAnswer4.isChecked()) {
                        userAnswerIndex = 4;
                        selected_answer = radioAnswer4.getText().toString();
                    }
                }
                // Cancelling first keeps onFinish from showing the time's up toast after the
                // answer has already been sent.
                if (countdownTimer != null)
                    countdownTimer.cancel();
                // saveAnswer hides the quiz and posts the chosen index.
                saveAnswer();
            }
        });
    }

    /**
     * Maps a 1-based index to the matching answer text. Any value outside 1 to 4, including the
     * initial -1, gives an empty string.
     */
    public String getTheCorrectAnswer(int trueAnswerIndex, ElementContestQuestion currentQuestion) {
        String answer = "";
        if (trueAnswerIndex == 1) {
            answer = currentQuestion.getAns1();
        } else if (trueAnswerIndex == 2) {
            answer = currentQuestion.getAns2();
        } else if (trueAnswerIndex == 3) {
            answer = currentQuestion.getAns3();
        } else if (trueAnswerIndex == 4) {
            answer = currentQuestion.getAns4();
        }
        return answer;
    }

    /**
     * Posts the student's answer along with the question and test ids, the question's own correct
     * index, and the school id from AppHelper. The response body is never read: success and
     * failure only hide the progress, and a failure is logged.
     */
    private void saveAnswer() {
        Log.e("saveAnswer", "trueIndex " + trueAnswerIndex + " corrcetAnswer " + correctAnswer + " userIndex " + userAnswerIndex + " userAnswer " + selected_answer + " ques_id " + elementContestQuestion.getQue_id() + " test_id " + elementContestQuestion.getTest_id());
        llActivityQuizLayout.setVisibility(View.GONE);
        Prograssbar.showCustomProgress(getActivity());
        userService = APIClient.getInterface();
        /*@param user_id : dynamic student id
@param que_id : dynamic question id
@param test_id : dynamic test id
@param true_ans : index of correct answer
@param student_ans : index of student answer*/
        userService.save_contest_answer(AppHelper.getInstance().getStudentId(), String.valueOf(elementContestQuestion.getQue_id()), String.valueOf(elementContestQuestion.getTest_id()), String.valueOf(elementContestQuestion.getTrue_ans()), String.valueOf(userAnswerIndex), AppHelper.getInstance().getSchoolID()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.hideCustomProgress();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();
                Log.e("saveContestResError", "" + t.getMessage());
            }
        });
    }

    /**
     * Asks the server for the student's school. A non-zero id in "result" is stored in AppHelper
     * and the quiz is shown. Zero means no school yet, so the school list is fetched for the
     * student to pick from. Unsuccessful responses and parse errors end the flow with only the
     * progress hidden.
     */
    private void checkSchool(String type, String durationInSeconds, String questions, String schools) {
        userService = APIClient.getInterface();
        Prograssbar.showCustomProgress(getActivity());
        userService.check_school(AppHelper.getInstance().getStudentId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.hideCustomProgress();
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        // org.json's getInt also accepts a numeric string, so "12" and 12 both
                        // give 12.
                        int school_id = jsonObject.getInt("result");
                        if (school_id != 0) {
                            Log.e("check_school", "school id not null");
                            AppHelper.getInstance().setSchoolID(String.valueOf(school_id));
                            setQuizRamadanViews(type, durationInSeconds, questions, schools);
                        } else {
                            Log.e("check_school", "school id null");
                            getRamadanSchools(type, durationInSeconds, questions, schools);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();
                Log.e("check_school_error", "" + t.getMessage());
            }
        });
    }

    /**
     * Loads the selectable schools into schoolList and opens the chooser only when at least one
     * comes back. The list is cleared first, so a repeat call after updateSchool does not
     * duplicate entries.
     */
    private void getRamadanSchools(String type, String durationInSeconds, String questions, String schools) {
        schoolList.clear();
        Prograssbar.showCustomProgress(getActivity());
        userService = APIClient.getInterface();
        userService.get_ramadan_schools(AppHelper.getInstance().getStudentId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.hideCustomProgress();
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each entry is turned back into a string so Gson can map it onto
                            // ElementSchool.
                            ElementSchool school = new Gson().fromJson(object.toString(), ElementSchool.class);
                            schoolList.add(school);
                        }
                        Log.e("schoolList", "" + schoolList.size());
                        if (schoolList.size() > 0) {
                            showChooseSchoolAlert(type, durationInSeconds, questions, schools);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();
                Log.e("school_error", "" + t.getMessage());
            }
        });
    }

    /**
     * Shows a non-cancelable chooser for the first one or two schools. OK stores the picked
     * school's id in AppHelper and sends it with updateSchool. The dialog closes on OK even when
     * nothing is checked, after the toast, and Close just dismisses without saving. schoolList
     * must hold at least one entry, which getRamadanSchools checks.
     */
    private void showChooseSchoolAlert(String type, String durationInSeconds, String questions, String schools) {
        final Dialog dialog = new Dialog(context);
        // Outside taps and the back key cannot close the dialog; only its two buttons can.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pop_up_choose_school);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        RadioButton radionBtnOne = dialog.findViewById(R.id.radio_1);
        RadioButton radionBtnTwo = dialog.findViewById(R.id.radio_2);
        // With a single school the second choice is hidden.
        boolean hasTwoSchools = schoolList.size() > 1;
        String schoolOne = schoolList.get(0).getName();
        String schoolTwo = hasTwoSchools ? schoolList.get(1).getName() : null;
        radionBtnOne.setText(schoolOne);
        if (hasTwoSchools)
            radionBtnTwo.setText(schoolTwo);
        else
            radionBtnTwo.setVisibility(View.GONE);
        ImageView logo1 = dialog.findViewById(R.id.logo_1);
        ImageView logo2 = dialog.findViewById(R.id.logo_2);
        Button okay = dialog.findViewById(R.id.btn_okay);
        Button close = dialog.findViewById(R.id.btn_close);
        Picasso.with(context).load(schoolList.get(0).getLogo()).into(logo1);
        if (hasTwoSchools)
            Picasso.with(context).load(schoolList.get(1).getLogo()).into(logo2);

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper appHelper = AppHelper.getInstance();
                // The second button is hidden when there is one school, so it cannot be checked,
                // and schoolList.get(1) is reached only when there are two entries.
                if (radionBtnOne.isChecked()) {
                    appHelper.setSchoolID(schoolList.get(0).getId());
                    updateSchool(type, durationInSeconds, questions, schools);
                } else if (radionBtnTwo.isChecked()) {
                    appHelper.setSchoolID(schoolList.get(1).getId());
                    updateSchool(type, durationInSeconds, questions, schools);
                } else {
                    Toast.makeText(context, "Fadlan School Dooro", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Skips showing the dialog while the host activity is finishing.
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Saves the chosen school for the student. The server replies with the school id: a non-zero
     * id is stored and the quiz is shown, while zero restarts the chooser through
     * getRamadanSchools. Unlike the other calls here, this one shows no progress indicator.
     */
    private void updateSchool(String type, String durationInSeconds, String questions, String schools) {
        userService = APIClient.getInterface();
        userService.update_school(AppHelper.getInstance().getStudentId(), AppHelper.getInstance().getSchoolID()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int school_id = jsonObject.getInt("result");
                        if (school_id != 0) {
                            Log.e("update_school", "school id not null");
                            AppHelper.getInstance().setSchoolID(String.valueOf(school_id));
                            setQuizRamadanViews(type, durationInSeconds, questions, schools);
                        } else {
                            Log.e("update_school", "school id null");
                            getRamadanSchools(type, durationInSeconds, questions, schools);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("update_school_error", "" + t.getMessage());
            }
        });
    }


    /**
     * Builds a chat URL from a fixed phone number and hands it to the system with ACTION_VIEW.
     */
    private void openWhatsApp() {
        String phone = "600000000";
        String url = "https://api.whatsapp.com/send?phone=" + phone;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Reads the class list from the cached basic_info JSON, which getAllAppDetails writes, and
     * builds tabs from it. Missing or invalid cached data prints the JSONException and leaves the
     * tabs as they were.
     */
    private void loadClasses() {
        SharedPreferences prefs = getContext().getSharedPreferences("Qalam", Context.MODE_PRIVATE);
        String basicInfo = prefs.getString("basic_info", "");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(basicInfo);
            jsonObject = jsonObject.getJSONObject("result");
            classListArray = jsonObject.getJSONArray("class_list");
            Log.d(TAG, "Classlist => " + classListArray.length());
            createClassTabs(classListArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the class tabs and preselects the one whose classId matches the stored user_data,
     * falling back to the first tab. Old listeners are cleared and the new listener is added only
     * after the tabs, so selecting the initial tab here does not call updateClasses; only later
     * user choices do.
     */
    private void createClassTabs(JSONArray classListArray) {
        if (tabs != null)
            tabs.removeAllTabs();
        tabs.clearOnTabSelectedListeners();

        SharedPreferences prefs = getContext().getSharedPreferences("Qalam", Context.MODE_PRIVATE);
        JSONObject userObject = null;
        try {
            // With no stored user_data the parse throws, userObject stays null, and no tab is
            // matched.
            userObject = new JSONObject(prefs.getString("user_data", ""));
            userObject.getInt("depId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean selectedClass = false;
        for (int i = 0; i < classListArray.length(); i++) {
            try {
                JSONObject classObject = classListArray.getJSONObject(i);
                TabLayout.Tab newTab = tabs.newTab();
                newTab.setText(classObject.getString("classDesc"));
                // A class entry missing classId or classDesc throws and is skipped, so it gets no
                // tab.
                if (userObject != null && userObject.getInt("classId") == classObject.getInt("classId")) {
                    tabs.addTab(newTab, true);
                    selectedClass = true;
                } else {
                    tabs.addTab(newTab, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Example: classes 5, 6 and 7 with stored classId 6 select the second tab. A stored
        // classId of 9 matches none, so the first tab is selected.
        if (!selectedClass) {
            if (tabs.getTabCount() > 0)
                tabs.getTabAt(0).select();
        }


        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                try {
                    // The tab position is used as the index into classListArray, so tab order must
                    // follow the array order built above.
                    JSONObject classObject = FragmentWatch.this.classListArray.getJSONObject(position);
                    Log.d("onTabSelected", String.valueOf(classObject));
                    updateClasses(String.valueOf(classObject.getInt("classId")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Sends the profile back with the new classId. It reuses the name, email and department from
     * user_data and the city and school values held by AppHelper. On status 1 the returned profile
     * replaces user_data, and the course lists and ads are reloaded for the new class.
     */
    private void updateClasses(String classId) {
        userService = APIClient.getInterface();

        SharedPreferences sharedPrefs = getContext().getSharedPreferences("Qalam", Context.MODE_PRIVATE);
        Prograssbar.showCustomProgress(getActivity());
        try {
            JSONObject jsonObject = new JSONObject(sharedPrefs.getString("user_data", ""));
            String fullname = jsonObject.getString("fullName");
            String email = jsonObject.getString("email");
            String departmentId = String.valueOf(jsonObject.getInt("depId"));
            String studentId = AppHelper.getInstance().getStudentId();
            // An empty city id is sent as "0".
            String citiID = "";
            if (!TextUtils.isEmpty(AppHelper.getInstance().getCityId())) {
                citiID = AppHelper.getInstance().getCityId();
            } else {
                citiID = "0";
            }
            // The school argument is filled from getSchoolName and sent empty when there is none.
            String schoolID = "";
            if (!TextUtils.isEmpty(AppHelper.getInstance().getSchoolName())) {
                schoolID = AppHelper.getInstance().getSchoolName();
            }
            userService.update_profile(citiID, schoolID, AppHelper.getInstance().getToken(), fullname, email, departmentId, classId, studentId, "").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Prograssbar.hideCustomProgress();
                    if (response.isSuccessful()) {
                        try {
                            String responseStr = response.body().string();
                            Log.e("response...-- ", "-->" + responseStr);
                            JSONObject jsonObj = new JSONObject(responseStr);
                            if (jsonObj.getInt("status") == 1) {
                                SharedPreferences sharedPreferences = getContext().getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                JSONObject resultObject = jsonObj.getJSONObject("result");
                                editor.putString("user_data", resultObject.toString());
                                // commit writes the profile synchronously, so reloadData and any
                                // later reads see the new user_data.
                                editor.commit();
                                editor.apply();
                                reloadData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Prograssbar.hideCustomProgress();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads ads and course data only while AppHelper reports a connection; offline, the screen
     * keeps what it already shows.
     */
    private void reloadData() {
        if (AppHelper.getInstance().isConnected(getContext())) {
            loadAds();
            loadCourseDataList();
        }
    }

    /**
     * Returning to the screen clears the click guard so a locked course can show its payment
     * dialog again, and it clears AppHelper's lastExpandedItem.
     */
    @Override
    public void onResume() {
        super.onResume();
        itemClicked = false;
        AppHelper.getInstance().lastExpandedItem = "";
        // The flag is only reset here; nothing else in this method depends on it.
        if (AppHelper.getInstance().needUpdateForFragementWatch) {
            AppHelper.getInstance().needUpdateForFragementWatch = false;
        }
    }

    /**
     * Binds the list and shimmer views before checkDeviceAndSession and initAdapter run, because
     * initAdapter attaches adapters to them and later callbacks toggle their visibility. The
     * session check starts the whole data chain.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        shimmer_view_container_bottom = view.findViewById(R.id.shimmer_view_container_bottom);
        shimmer_view_hot_books = view.findViewById(R.id.shimmer_view_hot_books);

        rvFragmentWatchEnrolledCourses = view.findViewById(R.id.rvFragmentWatchEnrolledCourses);
        llActivityNoEnrolledCoursesFound = view.findViewById(R.id.llActivityNoEnrolledCoursesFound);
        rvFragmentWatchRecommendedCourses = view.findViewById(R.id.rvFragmentWatchRecommendedCourses);
        llActivityNoRecommendedCoursesNotFound = view.findViewById(R.id.llActivityNoRecommendedCoursesNotFound);
        rvFragmentWatchHotBooks = view.findViewById(R.id.rvFragmentWatchHotBooks);
        llActivityNoHotBooksFound = view.findViewById(R.id.llActivityNoHotBooksNotFound);


        checkDeviceAndSession();
        initAdapter();
        final SwipeRefreshLayout srl = view.findViewById(R.id.swipeRefresh);
        // A pull to refresh hides the lists and reruns the chain with both flags reset.
        // isUpdateProfileApi lets loadProfileInfo start its follow-up calls again, and
        // callApiForWatchFragment makes checkProfileData fetch the profile instead of reusing
        // cached lists.
        srl.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        isUpdateProfileApi = false;
                        rvFragmentWatchRecommendedCourses.setVisibility(View.GONE);
                        rvFragmentWatchEnrolledCourses.setVisibility(View.GONE);
                        rvFragmentWatchHotBooks.setVisibility(View.GONE);
                        // The swipe spinner stops at once; the progress dialog from
                        // checkDeviceAndSession shows the loading instead.
                        srl.setRefreshing(false);
                        AppHelper.getInstance().callApiForWatchFragment = true;
                        checkDeviceAndSession();
                    }
                }
        );
    }

    /**
     * When MainActivity.clickedType is 1, hides the keyboard and links the activity's search field
     * to the filters of both course adapters.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (MainActivity.clickedType == 1) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            userService = APIClient.getInterface();
            final EditText txtSearch = context.findViewById(R.id.etActivityLoginFurtherDetailsReferal);
            txtSearch.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence c, int start, int before, int count) {
                    // count < before means characters were removed, for example "math" becoming
                    // "mat". The adapters are reset to their full data so the shorter query
                    // filters the whole list again, not the earlier narrower result.
                    if (count < before) {
                        // We're deleting char so we need to reset the adapter data
                        if (adapterRecommendedCourses != null) {
                            adapterRecommendedCourses.resetData();
                            adapterRecommendedCourses.notifyDataSetChanged();
                        }
                        if (adapterEnrolledCourses != null) {
                            adapterEnrolledCourses.resetData();
                            adapterEnrolledCourses.notifyDataSetChanged();
                        }
                        Log.e("ZZZZZ", "dsdsdsds");
                    }

                    // Both adapters filter on every change, whichever list is visible.
                    if (adapterEnrolledCourses != null)
                        adapterEnrolledCourses.getFilter().filter(c.toString());

                    if (adapterRecommendedCourses != null)
                        adapterRecommendedCourses.getFilter().filter(c.toString());
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable c) {
                }
            });
        }
    }

    /**
     * Continues the startup chain once app details are cached. It reads the device id from
     * user_data to load the profile, runs the parent question check, shows the student id, and
     * shows the admin news text when basic_info holds an AdminNews setting. It does nothing when
     * user_data is empty, and any exception is printed.
     */
    public void initFragment() {
        try {
            userService = APIClient.getInterface();
            TextView tvFragmentWatchCurrentUser = context.findViewById(R.id.tvFragmentWatchCurrentUser);
            SharedPreferences prefs = context.getSharedPreferences("Qalam", Context.MODE_PRIVATE);
            if (!prefs.getString("user_data", "").equals("")) {
                JSONObject userObject = new JSONObject(prefs.getString("user_data", ""));
                String deviceId = userObject.getString("device_id");
                checkProfileData(deviceId);
                check_parent_question_for_student();
                if (!TextUtils.isEmpty(AppHelper.getInstance().getStudentId())) {
                    tvFragmentWatchCurrentUser.setText("Your StudentID is " + AppHelper.getInstance().getStudentId());
                }
                int check_profile_data_once = prefs.getInt("check_profile_data_once", 0);
                String basicInfo = prefs.getString("basic_info", "");
                if (!basicInfo.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(basicInfo);
                    JSONArray settingsArray = jsonObject.getJSONObject("result").getJSONArray("app_settings");
                    if (settingsArray.length() > 0) {
                        for (int i = 0; i < settingsArray.length(); i++) {
                            JSONObject jsonObject1 = settingsArray.getJSONObject(i);
                            // The status checked here is the top-level basic_info status, not a
                            // field of the setting; the setting supplies only the name and the
                            // text.
                            if (jsonObject1.getString("key_name").equals("AdminNews") && jsonObject.getInt("status") == 1) {
                                context.findViewById(R.id.llFragmentWatchNewsLayout).setVisibility(View.VISIBLE);
                                TextView tvFragmentWatchNews = context.findViewById(R.id.tvFragmentWatchNews);
                                tvFragmentWatchNews.setText("" + jsonObject1.getString("key_value"));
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
     * Stores the device id and rebuilds the class tabs, then either reuses cached course data or
     * fetches the profile. When callApiForWatchFragment is false, which it becomes after a
     * successful course load, it hides the shimmer and redraws from AppHelper's lists without any
     * request.
     */
    private void checkProfileData(String deviceId) {
        AppHelper.getInstance().deviceID = deviceId;
        loadClasses();
        Log.d(TAG, "recommend list size " + AppHelper.getInstance().getRecommendedDataList().size());

        if (!AppHelper.getInstance().callApiForWatchFragment) {
            showLoader(false);
            reloadUI();
            Log.d(TAG, "STOPPPED HERE");
            return;
        }
        // The server setting is reset to true before the profile call; loadProfileInfo may switch
        // it based on EnableHortel.
        APIClient.setServerUrl(true);
        userService = APIClient.getInterface();
        // The lists stay hidden until the course data arrives and reloadUI shows them.
        rvFragmentWatchRecommendedCourses.setVisibility(View.GONE);
        llActivityNoRecommendedCoursesNotFound.setVisibility(View.GONE);
        rvFragmentWatchEnrolledCourses.setVisibility(View.GONE);
        rvFragmentWatchHotBooks.setVisibility(View.GONE);


        try {
            Prograssbar.showCustomProgress(getActivity());
            Log.d(TAG, "Get profile base url " + APIClient.getBase_URL());
            loadProfileInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the profile using the token, the student id, the getFcmToken value and the telecom.
     * Status -10 ends the session and restarts at login. Status 1 stores the profile, the parental
     * request state, the server setting and the invoice data; on the first success only, it also
     * starts courses, ads, the download queue and the city and parent prompts. Other statuses show
     * the server message.
     */
    public void loadProfileInfo() {
        AppHelper instance = AppHelper.getInstance();
        String device_id = instance.deviceID;
        userService.get_profile(instance.getToken(), instance.getStudentId(),
                instance.getFcmToken(), instance.getTelecom()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Prograssbar.hideCustomProgress();
                    try {
                        String responseStr = response.body().string();
                        Log.e("profile response...-- ", "-->" + responseStr);
                        JSONObject jsonObj = new JSONObject(responseStr);
                        // -10 marks an expired session: the session flags are written, login
                        // starts as a new task with a cleared back stack, and the host activity is
                        // finished.
                        if (jsonObj.getInt("status") == -10) {
                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                            sharedPreferences.edit().putInt("loginSession", 0).commit();
                            sharedPreferences.edit().putBoolean("sessionexpired", true).commit();
                            startActivity(new Intent(getContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            getActivity().finish();
                        } else if (jsonObj.getInt("status") == 1 || jsonObj.getString("status").equals("1")) {

                            JSONObject resultObject = jsonObj.getJSONObject("result");
                            isThereParentRequest = !TextUtils.isEmpty(resultObject.getString("parentalRequestStatus")) && resultObject.getString("parentalRequestStatus").equals("Pending");
                            String isEnHorel = resultObject.getString("EnableHortel");
                            Log.d("is EnableHortel", " " + isEnHorel.equals("0"));
                            // Any EnableHortel value other than "0", including an empty one,
                            // counts as enabled.
                            if (isEnHorel.equals("0")) {
                                APIClient.setServerUrl(false);
                            } else {
                                APIClient.setServerUrl(true);
                            }
                            JSONObject invoiceData = resultObject.getJSONObject("invoice_data");
                            AppHelper.getInstance().saveInvoiceData(invoiceData);

                            Log.d("is device_id", " " + device_id);
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("Qalam", Context.MODE_PRIVATE).edit();
                            editor.putString("user_data", jsonObj.getJSONObject("result").toString());
                            Log.e("statusus", "" + jsonObj.getJSONObject("result").getInt("invoice_status"));
                            // The first commit writes user_data and invoice_status;
                            // check_profile_data_once is written by the next commit.
                            editor.putInt("invoice_status", jsonObj.getJSONObject("result").getInt("invoice_status")).commit();
                            editor.putInt("check_profile_data_once", 1);
                            editor.commit();
                            editor.apply();
                            // The follow-up work runs once per fragment view. updateProfile and
                            // later profile refreshes only update the stored data.
                            if (!isUpdateProfileApi) {
                                loadCourseDataList();
                                loadAds();
                                AppHelper.getInstance().runDownloadQueueList();
                                checkStudentDetailUpdated();
                            }
                            isUpdateProfileApi = true;
                        } else {
                            Toast.makeText(getActivity(), "" + jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A parse failure also stops the shimmer, so the screen is not left
                        // showing a loading state.
                        showLoader(false);
                        e.printStackTrace();
                    }
                } else {
                    Prograssbar.hideCustomProgress();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();
                if (context != null) {
                    // The error banner attaches to the activity's llSocialIconsLayout; without an
                    // activity, a plain toast is shown instead.
                    Sneaker.with((ViewGroup) context.findViewById(R.id.llSocialIconsLayout))
                            .setTitle("Error!!")
                            .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                            .setMessage("" + getResources().getString(R.string.network_error))
                            .setCornerRadius(10, 5)
                            .sneakError();
                } else
                    Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Once the city prompt has been shown, the canAskCityUpdate flag makes later calls return
     * before either alert. A city id of "", "0" or "00" counts as missing and opens the city
     * prompt. A pending parent request adds its own alert whenever the method runs that far.
     */
    private void checkStudentDetailUpdated() {
        if (AppHelper.getInstance().canAskCityUpdate)
            return;

        String cityId = AppHelper.getInstance().getCityId();
        if (TextUtils.isEmpty(cityId) || cityId.equals("0") || Integer.parseInt(cityId) == 0) {
            AppHelper.getInstance().canAskCityUpdate = true;
            Intent intent = new Intent(getActivity(), ActivityEditProfile.class);
            intent.putExtra("isUpdate", true);
            // Declining the city prompt calls getAnnouncement from the alert's negative button.
            showAlert("Message", "Update City", intent, "city");
        }

        if (isThereParentRequest) {
            showAlert("Ma hubtaa in aad aqbashid waalidka kugu soo darsaday?", "Aqbal Waalid", null, "parent");
        }
    }

    /**
     * Loads enrolled courses straight from the server into a new adapter, using views looked up on
     * the activity. A course tap with invoice_status 0 opens the payment dialog; otherwise it
     * opens the course details. A status other than 1, or an empty result, shows the empty-state
     * layout.
     */
    private void getEnrolledCourses() {
        try {
            Log.d(TAG, "getEnrolledCourses ...");
            ShimmerFrameLayout shimmer_view_container = context.findViewById(R.id.shimmer_view_container);
            shimmer_view_container.startShimmer();
            shimmer_view_container.showShimmer(true);
            shimmer_view_container.setVisibility(View.VISIBLE);
            final SharedPreferences sharedPrefs = context.getSharedPreferences("Qalam", Context.MODE_PRIVATE);
            final RecyclerView rvFragmentWatchEnrolledCourses = context.findViewById(R.id.rvFragmentWatchEnrolledCourses);
            final LinearLayout llActivityNoEnrolledCoursesFound = context.findViewById(R.id.llActivityNoEnrolledCoursesFound);
            llActivityNoEnrolledCoursesFound.setVisibility(View.GONE);
            rvFragmentWatchEnrolledCourses.setVisibility(View.GONE);
            userService = APIClient.getInterface();

            final ArrayList<ElementEnrolledCourses> elementEnrolledCourses = new ArrayList<>();
            AppHelper instance = AppHelper.getInstance();
            userService.get_enrol_courses(instance.getToken(), sharedPrefs.getString("student_id", ""), instance.getTelecom()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            shimmer_view_container.stopShimmer();
                            shimmer_view_container.showShimmer(false);
                            shimmer_view_container.setVisibility(View.GONE);

                            String responseStr = response.body().string();
                            Log.e("response...-- ", "-->" + responseStr);
                            JSONObject jsonObj = new JSONObject(responseStr);
                            if (jsonObj.getInt("status") == 1) {
                                // Captured as final so each row click uses the invoice status from
                                // this response.
                                final int invoice_status = jsonObj.getInt("invoice_status");
                                sharedPrefs.edit().putInt("invoice_status", jsonObj.getInt("invoice_status")).commit();
                                JSONArray jsonArray = jsonObj.getJSONArray("result");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject job = jsonArray.getJSONObject(i);
                                        // The display title joins class and course; for example,
                                        // classDesc "Grade 5" and courseName "Math" give "Grade 5:
                                        // Math". A row missing any of these keys throws, and the
                                        // catch drops the whole list, which stays hidden.
                                        elementEnrolledCourses.add(new ElementEnrolledCourses(job.getInt("id"), job.getString("courseName"), job.getString("shortDescription"), job.getString("description"), job.getString("instructorId"), job.getString("classId"), job.getString("className"), job.getString("classDesc") + ": " + job.getString("courseName"), job.getString("instructorName"), job.getString("videoUrl"), job.getString("thumbnail_url"), job.getJSONArray("lessons").toString(), job.getJSONArray("comments").toString()));
                                    }
                                    rvFragmentWatchEnrolledCourses.setVisibility(View.VISIBLE);
                                    adapterEnrolledCourses = new AdapterEnrolledRecommendedCourses(false, context, elementEnrolledCourses, new AdapterEnrolledRecommendedCourses.DashboardListeners() {
                                        @Override
                                        public void rowClick(View view, int position) {
                                            if (invoice_status == 0) {
                                                showPaymentAlert(elementEnrolledCourses.get(position).getId());
                                            } else {
                                                MainActivity.clickedType = 0;
                                                ElementEnrolledCourses elementEnrolledCourse = elementEnrolledCourses.get(position);
                                                context.startActivity(new Intent(context, ActivityCourseDetails.class).putExtra("elementEnrolledCourses", elementEnrolledCourse));
                                            }
                                        }
                                    });
                                    adapterEnrolledCourses.notifyDataSetChanged();
                                    LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                                    rvFragmentWatchEnrolledCourses.setLayoutManager(llm);
                                    rvFragmentWatchEnrolledCourses.setAdapter(adapterEnrolledCourses);
                                    rvFragmentWatchEnrolledCourses.setLayoutManager(llm);
                                } else {
                                    llActivityNoEnrolledCoursesFound.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llActivityNoEnrolledCoursesFound.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (context != null) {
                        Sneaker.with((ViewGroup) context.findViewById(R.id.llSocialIconsLayout))
                                .setTitle("Error!!")
                                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                .setMessage("" + getResources().getString(R.string.network_error))
                                .setCornerRadius(10, 5)
                                .sneakError();
                    } else
                        Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the course payment dialog with three actions: close, go to ActivityPayNow, or open
     * BuyCourseItemList for this course id. Each action dismisses the dialog and clears
     * itemClicked so another locked course can be tapped.
     */
    private void showPaymentAlert(int ID) {
        final PaymentAlertModel alertModel = new PaymentAlertModel(getContext());
        alertModel.setButtonListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             Log.d("OnClickListener", "paynow");
                                             alertModel.dismiss();
                                             itemClicked = false;
                                         }
                                     }, new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             Log.d("OnClickListener", "paynow");
                                             alertModel.dismiss();
                                             itemClicked = false;
                                             startActivity(new Intent(getActivity(), ActivityPayNow.class));
                                         }
                                     }, new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             Log.d("OnClickListener", "negativeBtn");
                                             alertModel.dismiss();
                                             itemClicked = false;
                                             startActivity(new Intent(getActivity(), BuyCourseItemList.class).putExtra("courseID", ID));
                                         }
                                     }
        );
        alertModel.show();
    }

    /**
     * Loads recommended courses for the student's department from user_data and caches the raw
     * array as recommended_list in preferences. It builds a new adapter whose rows open
     * ActivityEnrolledCourseDetails, and comments are passed empty for these courses. A status
     * other than 1, or an empty array, shows the empty-state layout.
     */
    private void getRecommendedCourses() {

        try {
            final SharedPreferences sharedPrefs = context.getSharedPreferences("Qalam", Context.MODE_PRIVATE);
            ShimmerFrameLayout shimmer_view_container = context.findViewById(R.id.shimmer_view_container_bottom);
            shimmer_view_container.startShimmer();
            shimmer_view_container.showShimmer(true);
            shimmer_view_container.setVisibility(View.VISIBLE);
            // depId keeps its last value when user_data is missing.
            if (sharedPrefs.getString("user_data", "") != "") {
                JSONObject jsonObject = new JSONObject(sharedPrefs.getString("user_data", ""));
                depId = String.valueOf(jsonObject.getInt("depId"));
            }
            final RecyclerView rvFragmentWatchRecommendedCourses = context.findViewById(R.id.rvFragmentWatchRecommendedCourses);
            final LinearLayout llActivityNoRecommendedCoursesNotFound = context.findViewById(R.id.llActivityNoRecommendedCoursesNotFound);
            rvFragmentWatchRecommendedCourses.setVisibility(View.GONE);
            llActivityNoRecommendedCoursesNotFound.setVisibility(View.GONE);
            userService = APIClient.getInterface();
            userService.get_recommend_courses(AppHelper.getInstance().getToken(), sharedPrefs.getString("student_id", ""), depId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            shimmer_view_container.stopShimmer();
                            shimmer_view_container.showShimmer(false);
                            shimmer_view_container.setVisibility(View.GONE);
                            String responseStr = response.body().string();
                            Log.e("response...-- ", "-->" + responseStr);
                            JSONObject jsonObj = new JSONObject(responseStr);
                            if (jsonObj.getInt("status") == 1) {
                                sharedPrefs.edit().putInt("invoice_status", jsonObj.getInt("invoice_status")).commit();
                                final ArrayList<ElementEnrolledCourses> elementEnrolledCourses = new ArrayList<>();
                                JSONArray jsonArray = jsonObj.getJSONArray("result");

                                // The array is cached before the emptiness check, so an empty
                                // result also replaces the stored list.
                                sharedPrefs.edit().putString("recommended_list", jsonArray.toString()).commit();
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject job = jsonArray.getJSONObject(i);
                                        elementEnrolledCourses.add(new ElementEnrolledCourses(job.getInt("id"), job.getString("courseName"), job.getString("shortDescription"), job.getString("description"), job.getString("instructorId"), job.getString("classId"), job.getString("className"), job.getString("classDesc") + ": " + job.getString("courseName"), job.getString("instructorName"), job.getString("videoUrl"), job.getString("thumbnail_url"), job.getJSONArray("lessons").toString(), ""));
                                    }
                                    rvFragmentWatchRecommendedCourses.setVisibility(View.VISIBLE);
                                    adapterRecommendedCourses = new AdapterEnrolledRecommendedCourses(false, context, elementEnrolledCourses, new AdapterEnrolledRecommendedCourses.DashboardListeners() {
                                        @Override
                                        public void rowClick(View view, int position) {
                                            MainActivity.clickedType = 0;
                                            ElementEnrolledCourses elementEnrolledCourse = elementEnrolledCourses.get(position);
                                            context.startActivity(new Intent(context, ActivityEnrolledCourseDetails.class).putExtra("elementEnrolledCourses", elementEnrolledCourse));
                                        }
                                    });
                                    adapterRecommendedCourses.notifyDataSetChanged();
                                    LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                                    rvFragmentWatchRecommendedCourses.setLayoutManager(llm);
                                    rvFragmentWatchRecommendedCourses.setAdapter(adapterRecommendedCourses);
                                    rvFragmentWatchRecommendedCourses.setLayoutManager(llm);
                                } else {
                                    llActivityNoRecommendedCoursesNotFound.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llActivityNoRecommendedCoursesNotFound.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (context != null) {
                        Sneaker.with((ViewGroup) context.findViewById(R.id.llSocialIconsLayout))
                                .setTitle("Error!!")
                                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                                .setMessage("" + getResources().getString(R.string.network_error))
                                .setCornerRadius(10, 5)
                                .sneakError();
                    } else
                        Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts or stops all three shimmer placeholders together. Only shimmer_view_container is
     * checked for null, so the three fields must be bound together, as onViewCreated does.
     */
    public void showLoader(Boolean isShown) {
        if (shimmer_view_container == null) return;
        if (isShown) {
            shimmer_view_container.startShimmer();
            shimmer_view_container.showShimmer(true);
            shimmer_view_container.setVisibility(View.VISIBLE);
            shimmer_view_container_bottom.startShimmer();
            shimmer_view_container_bottom.showShimmer(true);
            shimmer_view_container_bottom.setVisibility(View.VISIBLE);
            shimmer_view_hot_books.startShimmer();
            shimmer_view_hot_books.showShimmer(true);
            shimmer_view_hot_books.setVisibility(View.VISIBLE);
        } else {
            shimmer_view_container.stopShimmer();
            shimmer_view_container.setVisibility(View.GONE);
            shimmer_view_container_bottom.stopShimmer();
            shimmer_view_container_bottom.setVisibility(View.GONE);
            shimmer_view_hot_books.stopShimmer();
            shimmer_view_hot_books.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches course data through AppHelper while the shimmer runs. Status -10 ends the session as
     * in loadProfileInfo. Any other status lets AppHelper parse the data, redraws the lists, and
     * clears callApiForWatchFragment so later checkProfileData calls reuse this data. Failures
     * only stop the loaders.
     */
    private void loadCourseDataList() {
        showLoader(true);
        AppHelper.getInstance().fetchCourseData(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.hideCustomProgress();
                showLoader(false);
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Log.d(TAG, "parsecourse data " + jsonObject);
                        // Reading status as a string and then parsing it accepts both "1" and 1
                        // from the server.
                        int status = Integer.parseInt(jsonObject.getString("status"));
                        if (status == -10) {
                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                            sharedPreferences.edit().putInt("loginSession", 0).commit();
                            sharedPreferences.edit().putBoolean("sessionexpired", true).commit();
                            startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            getActivity().finish();
                        } else {
                            AppHelper.getInstance().parseCourseData(jsonObject, response);
                            reloadUI();
                            AppHelper.getInstance().callApiForWatchFragment = false;
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("loadCourseDataList ", "onFailure" + t.getLocalizedMessage());
                Prograssbar.hideCustomProgress();
                showLoader(false);
            }
        });
    }

    /**
     * Wires the three horizontal lists: the enrolled and recommended adapters read AppHelper's
     * lists, and hot books read the hotBooks field. Row clicks look up the item by position in
     * AppHelper's list at tap time, so a tap after a reload reads the current list.
     */
    private void initAdapter() {

        // Enrolled courses
        adapterEnrolledCourses = new AdapterEnrolledRecommendedCourses(true, context, AppHelper.getInstance().getEntrolledDataList(), new AdapterEnrolledRecommendedCourses.DashboardListeners() {
            @Override
            public void rowClick(View view, int position) {
                ElementEnrolledCourses elementEnrolledCourse = AppHelper.getInstance().getEntrolledDataList().get(position);
                boolean hasInvoice = AppHelper.getInstance().hasInvoices();
                Log.d(TAG, "entrolledCourse " + elementEnrolledCourse.toString());
                boolean isCourseActivated = AppHelper.getInstance().hasInvoiceCourse(elementEnrolledCourse.getId());

                // A course opens when the student has any invoice or this course is activated; for
                // example, no invoices but hasInvoiceCourse true still opens it. Otherwise the
                // payment dialog is shown once, until one of its buttons clears itemClicked.
                if (hasInvoice || isCourseActivated) {
                    MainActivity.clickedType = 0;
                    // These AppHelper values are set before details start, so the next screen
                    // reads the chosen course and a cleared live lesson.
                    AppHelper.getInstance().needUpdateForEnrollcourse = true;
                    AppHelper.getInstance().liveLesson = null;
                    AppHelper.getInstance().setSelectedEnrolledCourse(elementEnrolledCourse);
                    context.startActivity(new Intent(context, ActivityCourseDetails.class)
                            .putExtra("courseID", elementEnrolledCourse.getId())
                            .putExtra("type", "enroll")
                            .putExtra("elementEnrolledCourses", elementEnrolledCourse));
                } else {
                    if (!itemClicked) {
                        itemClicked = true;
                        showPaymentAlert(elementEnrolledCourse.getId());
                    }
                }
            }
        });
        adapterEnrolledCourses.notifyDataSetChanged();
        LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        rvFragmentWatchEnrolledCourses.setLayoutManager(llm);
        rvFragmentWatchEnrolledCourses.setAdapter(adapterEnrolledCourses);


        //Recommeded Courses
        adapterRecommendedCourses = new AdapterEnrolledRecommendedCourses(false, context, AppHelper.getInstance().getRecommendedDataList(), new AdapterEnrolledRecommendedCourses.DashboardListeners() {
            @Override
            public void rowClick(View view, int position) {
                MainActivity.clickedType = 0;
                ElementEnrolledCourses elementEnrolledCourse = AppHelper.getInstance().getRecommendedDataList().get(position);
                AppHelper.getInstance().needUpdateForEnrollcourse = true;
                context.startActivity(new Intent(context, ActivityEnrolledCourseDetails.class)
                        .putExtra("elementEnrolledCourses", elementEnrolledCourse)
                        .putExtra("courseID", elementEnrolledCourse.getId())
                        .putExtra("type", "recommend"));
            }
        });
        adapterRecommendedCourses.notifyDataSetChanged();
        LinearLayoutManager llm1 = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        rvFragmentWatchRecommendedCourses.setLayoutManager(llm1);
        rvFragmentWatchRecommendedCourses.setAdapter(adapterRecommendedCourses);


        // Hot Book Load
        hotBookAdapter = new HotBookAdapter(hotBooks, context);
        // The fragment itself handles book taps through onItemClick.
        hotBookAdapter.setOnItemClickListener(this);
        rvFragmentWatchHotBooks.setAdapter(hotBookAdapter);
        rvFragmentWatchHotBooks.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    }

    /**
     * Sets list visibility from AppHelper's course lists on the UI thread, then requests hot
     * books. It returns early when detached, since getActivity is null then. Example: three
     * enrolled and no recommended courses show the enrolled list and the recommended empty-state
     * layout.
     */
    private void reloadUI() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppHelper.getInstance().getEntrolledDataList().size() > 0) {
                    rvFragmentWatchEnrolledCourses.setVisibility(View.VISIBLE);
                    llActivityNoEnrolledCoursesFound.setVisibility(View.GONE);
                    if (adapterEnrolledCourses != null)
                        adapterEnrolledCourses.notifyDataSetChanged();
                } else {
                    rvFragmentWatchEnrolledCourses.setVisibility(View.GONE);
                    llActivityNoEnrolledCoursesFound.setVisibility(View.VISIBLE);
                }

                if (AppHelper.getInstance().getRecommendedDataList().size() > 0) {
                    rvFragmentWatchRecommendedCourses.setVisibility(View.VISIBLE);
                    llActivityNoRecommendedCoursesNotFound.setVisibility(View.GONE);
                    if (adapterRecommendedCourses != null)
                        adapterRecommendedCourses.notifyDataSetChanged();
                } else {
                    rvFragmentWatchRecommendedCourses.setVisibility(View.GONE);
                    llActivityNoRecommendedCoursesNotFound.setVisibility(View.VISIBLE);
                }
                getHotBooks();
            }
        });

    }

    /**
     * Clears hotBooks straight away, then refills it from the response and shows the list. A
     * response without "result" still notifies the adapter, leaving the list empty. Failures are
     * ignored.
     */
    public void getHotBooks() {
        hotBooks.clear();
        APIClient.getInterface().get_books().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = null;
                        if (response.body() != null) {
                            jsonObject = new JSONObject(response.body().string());
                        }
                        if (jsonObject != null && jsonObject.has("result")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                HotBook hotBook = new Gson().fromJson(object.toString(), HotBook.class);
                                hotBooks.add(hotBook);
                            }
                            Log.e("hotbBookSize", String.valueOf(hotBooks.size()));
                        }
                        hotBookAdapter.notifyDataSetChanged();
                        rvFragmentWatchHotBooks.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Reloads the profile only after loadProfileInfo has succeeded once. Because
     * isUpdateProfileApi is then true, the reload does not restart the course and ads calls.
     */
    public void updateProfile() {
        if (isUpdateProfileApi) {
            Log.d("refresh profile", "///");
            loadProfileInfo();
        }
    }

    /**
     * Builds an alert whose text and buttons depend on type. "parent" uses the accept string and
     * calls activate_student_parent. "ramadan" uses yes/no and calls process_ramadan_payment.
     * "contest" uses R.string.tijaabi and starts the intent. "city" takes its message from
     * resources, and its no button then loads announcements. Any other type gets yes/no with no
     * message.
     */
    public void showAlert(String message, String title, Intent intent, String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int btnMessage = R.string.yes;
        int negativeBtn = R.string.kalaabo;
        switch (type) {
            case "parent":
                builder.setMessage(message);
                btnMessage = R.string.accespt;
                break;
            case "city":
                builder.setMessage(context.getString(R.string.city_update_alert));
                // falls through to use the "no" button
            default:
                negativeBtn = R.string.no;
                break;
            case "ramadan":
                builder.setMessage(message);
                negativeBtn = R.string.no;
                break;
            case "contest":
                builder.setMessage(message);
                btnMessage = R.string.tijaabi;
                break;
        }
        builder.setPositiveButton(context.getString(btnMessage), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Positive action: ramadan and parent call the server, and every other type starts
                // the intent when one was given.
                if (type.equals("ramadan")) {
                    process_ramadan_payment();
                } else if (type.equals("parent")) {
                    activate_student_parent();
                } else {
                    if (intent != null)
                        context.startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(context.getString(negativeBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the city prompt has a follow-up on decline, which moves on to
                // announcements.
                if (type.equals("city")) {
                    getAnnouncement();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(title);
        alertDialog.show();
    }

    /**
     * Shows an announcement dialog with a partner logo chosen by AppHelper's telecom value.
     * Closing it leads to the pop quiz alert, or, when there is no quiz and the student has no
     * invoices, to the ramadan offer. Tapping the logo closes the dialog and opens the partner
     * site.
     */
    public void showCustomAlert(Announcement announcement) {
        if (getActivity() == null) {
            return;
        }

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_dailog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button btnClose = dialog.findViewById(R.id.close_btn);
        TextView tvAnnouncementTitle = dialog.findViewById(R.id.ann_title);
        TextView tvAnnouncementMessage = dialog.findViewById(R.id.ann_message);
        ImageView ivPartnerLogo = dialog.findViewById(R.id.partner_logo);
        tvAnnouncementTitle.setText(announcement.getTitle());
        tvAnnouncementMessage.setText(announcement.getMessage());
        String url = "";
        // Any telecom value other than the one tested gets the second logo and site.
        if (AppHelper.getInstance().getTelecom().equals("SOMTEL")) {
            url = "https://www.somtelsomalia.com/";
            ivPartnerLogo.setImageResource(R.drawable.somtel);
        } else {
            ivPartnerLogo.setImageResource(R.drawable.hormuud_log);
            url = "https://hormuud.com/";
        }
        btnClose.setOnClickListener(v -> {
            dialog.dismiss();
            if (announcement.getIs_pop_quiz_shown() == 1) {
                Intent intent = new Intent(getActivity(), ActivityContest.class);
                intent.putExtra("type", "contest");
                showAlert(announcement.getPop_quiz_message(), announcement.getPop_quiz_title(), intent, "contest");
            } else if (announcement.getRamadan_pop_shown() == 1 && !AppHelper.getInstance().hasInvoices()) {
                showAlert(announcement.getRamadan_pop_up_message(), announcement.getRamadan_pop_up_title(), null, "ramadan");
            }
        });
        // Copied into an effectively final local so the lambda can use it.
        String finalUrl = url;
        ivPartnerLogo.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Uri uri = Uri.parse(finalUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
        dialog.show();
    }

    /**
     * Reads the first announcement in "result" and picks one dialog: the announcement itself when
     * isShown is 1, else the pop quiz alert, else the ramadan offer for students without invoices.
     * An empty result array throws on index 0 and is caught, so nothing is shown.
     */
    public void getAnnouncement() {
        userService = APIClient.getInterface();
        userService.get_announcement(AppHelper.getInstance().getStudentId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = null;
                    if (response.body() != null) {
                        jsonObject = new JSONObject(response.body().string());
                    }
                    if (jsonObject != null && jsonObject.has("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        JSONObject object = jsonArray.getJSONObject(0);
                        Announcement announcement = new Gson().fromJson(object.toString(), Announcement.class);
                        if (announcement.getIsShown() == 1) {
                            showCustomAlert(announcement);
                        } else {
                            if (announcement.getIs_pop_quiz_shown() == 1) {
                                Intent intent = new Intent(getActivity(), ActivityContest.class);
                                intent.putExtra("type", "contest");
                                showAlert(announcement.getPop_quiz_message(), announcement.getPop_quiz_title(), intent, "contest");
                            } else {
                                if (announcement.getRamadan_pop_shown() == 1) {
                                    boolean hasInvoice = AppHelper.getInstance().hasInvoices();
                                    Log.e("hasInvoice", "" + AppHelper.getInstance().hasInvoices());
                                    if (!hasInvoice) {
                                        showAlert(announcement.getRamadan_pop_up_message(), announcement.getRamadan_pop_up_title(), null, "ramadan");
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("getAnnouncement", "onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches global app details, caches them in AppHelper.appBaseData and as basic_info in
     * preferences, and resets check_profile_data_once to 0. On status "1" it scans app_settings
     * for three keys and continues to initFragment, but only when the settings array is not empty.
     * Other statuses show the server message.
     */
    public void getAllAppDetails() {
        Log.d("GetAllAppDetails", "init");
        Log.d("BASE URL", APIClient.getServerUrl() + " isEnableHortel " + AppHelper.getInstance().isEnableHortel());
        userService = APIClient.getInterface();
        userService.getAllAppDetails().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {

                    try {
                        String responseStr = response.body().string();
                        final JSONObject jsonObj = new JSONObject(responseStr);
                        AppHelper.getInstance().appBaseData = jsonObj;
                        SharedPreferences.Editor preferences = context.getSharedPreferences("Qalam", Context.MODE_PRIVATE).edit();
                        preferences.putString("basic_info", jsonObj.toString());
                        preferences.putInt("check_profile_data_once", 0);
                        // apply writes to disk asynchronously but updates the in-memory
                        // preferences at once, so initFragment and loadClasses read the new
                        // basic_info.
                        preferences.apply();
                        String google_App_Version = "", googleStore_URL = "", Star_VideoURL = "";
                        if (jsonObj.getString("status").equals("1")) {
                            Log.e("JsonData", "" + jsonObj.getJSONObject("result").getJSONArray("app_settings").toString());
                            JSONArray settingsJsonArray = jsonObj.getJSONObject("result").getJSONArray("app_settings");
                            if (settingsJsonArray.length() > 0) {
                                for (int i = 0; i < settingsJsonArray.length(); i++) {
                                    JSONObject settingsJsonObject = settingsJsonArray.getJSONObject(i);

                                    if (settingsJsonObject.getString("key_name").equals("Start_VideoURL")) {
                                        Star_VideoURL = settingsJsonObject.getString("key_value");
                                    }

                                    if (settingsJsonObject.getString("key_name").equals("Google_App_Version")) {
                                        google_App_Version = settingsJsonObject.getString("key_value");
                                    }

                                    if (settingsJsonObject.getString("key_name").equals("GoogleStore_URL")) {
                                        googleStore_URL = settingsJsonObject.getString("key_value");
                                    }

                                }

                                initFragment();
                            }
                        } else {
                            Toast.makeText(getActivity(), "" + jsonObj.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("frWatch", "onFailure" + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Posts the ramadan purchase for the student and only logs whether result.status is "1"; the
     * screen is not updated.
     */
    public void process_ramadan_payment() {
        userService = APIClient.getInterface();
        userService.process_ramadan_payment(AppHelper.getInstance().getStudentId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = null;
                    if (response.body() != null) {
                        jsonObject = new JSONObject(response.body().string());
                    }
                    if (jsonObject != null && jsonObject.has("result")) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        if (resultObject.has("status") && resultObject.getString("status").equals("1")) {
                            Log.e("process_ramadan_payment", "success");
                        } else {
                            Log.e("process_ramadan_payment", "failed");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("getAnnouncement", "onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Accepts the pending parent request on the server and logs the outcome from the top-level
     * status; the screen is not updated.
     */
    public void activate_student_parent() {
        userService = APIClient.getInterface();
        userService.activate_student_parent(AppHelper.getInstance().getStudentId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = null;
                    if (response.body() != null) {
                        jsonObject = new JSONObject(response.body().string());
                    }
                    if (jsonObject != null && jsonObject.has("result")) {
                        if (jsonObject.has("status") && jsonObject.getString("status").equals("1")) {
                            Log.e("activate_student_parent", "success");
                        } else {
                            Log.e("activate_student_parent", "failed");
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("getAnnouncement", "onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Checks whether a parent question is waiting for the student. True swaps the search bar for a
     * link to ActivityContest in parent_question mode, and false restores the search bar. Either
     * way it then calls getAnnouncement, so announcements depend on this call returning status
     * "1".
     */
    public void check_parent_question_for_student() {
        userService = APIClient.getInterface();
        userService.check_parent_question_for_student(AppHelper.getInstance().getStudentId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = null;
                    if (response.body() != null) {
                        String responseString = response.body().string();
                        Log.e("check_parent_question", "" + responseString);
                        jsonObject = new JSONObject(responseString);
                    }
                    if (jsonObject != null && jsonObject.has("result") && jsonObject.getString("status").equals("1")) {
                        // result must be a JSON boolean or the text "true" or "false"; anything
                        // else throws and is caught.
                        boolean hasParentQuestion = jsonObject.getBoolean("result");
                        Log.e("check_parent_question", "" + hasParentQuestion);
                        if (hasParentQuestion) {
                            llFragmentWatchSearchBar.setVisibility(View.GONE);
                            llFragmentWatchParentQuestion.setVisibility(View.VISIBLE);
                            tvFragmentWatchParentQuestion.setOnClickListener(view -> {
                                Intent intent = new Intent(getActivity(), ActivityContest.class);
                                intent.putExtra("type", "parent_question");
                                startActivity(intent);
                            });
                        } else {
                            llFragmentWatchSearchBar.setVisibility(View.VISIBLE);
                            llFragmentWatchParentQuestion.setVisibility(View.GONE);
                        }
                        getAnnouncement();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("getAnnouncement", "onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Every book tap first asks the server whether the student already owns the book.
     */
    @Override
    public void onItemClick(HotBook hotBook) {
        check_if_student_has_book(hotBook);
    }

    /**
     * Offers to pay for a hot book. The positive button opens ActivityPaymentNowDetails with the
     * book id, price and PDF link as string extras. CLEAR_TOP clears any activities above an
     * existing instance of that screen. The price in the message goes through formatDouble.
     */
    private void showPaymentAlert(HotBook hotBook) {
        DialogInterface.OnClickListener positiveBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, ActivityPaymentNowDetails.class);
                intent.putExtra("type", "books");
                intent.putExtra("book_type", "hot");
                intent.putExtra("amount", String.valueOf(hotBook.getPrice()));
                intent.putExtra("pdf_link", String.valueOf(hotBook.getPdf_link()));
                intent.putExtra("book_id", String.valueOf(hotBook.getId()));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        DialogInterface.OnClickListener negativeBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("OnClickListener", "negativeBtn");
            }
        };
        AlertHelper.getInstance().showModelAlert(context, "Lacag Bixin", "Si aad u akhrisato kitaabkan waxaad u baahan tahay in aad ku shubato lacaga dhan $" + formatDouble(hotBook.getPrice()), "Ku Shubo", "Ka Laabo", positiveBtnListener, negativeBtnListener);
    }

    /**
     * A book counts as owned when status is "1" and result is "true"; an owned book starts a PDF
     * download if it has a link. Any other answer opens the payment offer. A response without
     * "result" does nothing beyond hiding the progress.
     */
    private void check_if_student_has_book(HotBook hotBook) {
        userService = APIClient.getInterface();
        Prograssbar.showCustomProgress(context);
        userService.check_if_student_has_book(AppHelper.getInstance().getStudentId(), hotBook.getId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.hideCustomProgress();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = null;
                        if (response.body() != null) {
                            jsonObject = new JSONObject(response.body().string());
                        }
                        if (jsonObject != null && jsonObject.has("result")) {
                            // getString turns a JSON true into "true", so a boolean result and a
                            // string result are treated the same.
                            if (jsonObject.has("status") && jsonObject.getString("status").equals("1") && jsonObject.getString("result").equals("true")) {
                                Log.e("student_has_book", "success");
                                if (hotBook.getPdf_link() != null && !hotBook.getPdf_link().isEmpty()) {
                                    startDownload(hotBook.getPdf_link());
                                }
                            } else {
                                Log.e("student_has_book", "failed");
                                showPaymentAlert(hotBook);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showNetworkFailure();
            }
        });
    }

    /** Hides the progress and shows the network error banner, through the kept activity. */
    private void showNetworkFailure() {
        // Shared by the failure paths of the book check and the session check; the banner uses the
        // kept activity for both the view and the string.
        Prograssbar.hideCustomProgress();
        if (context != null) {
            Sneaker.with((ViewGroup) context.findViewById(R.id.llSocialIconsLayout))
                    .setTitle("Error!!")
                    .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .setMessage("" + context.getResources().getString(R.string.network_error))
                    .setCornerRadius(10, 5)
                    .sneakError();
        } else
            Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows zero as "0" and other prices the way Java prints a double; for example, 2.5 gives
     * "2.5" and 3.0 gives "3.0". -0.0 also equals 0, so it gives "0".
     */
    String formatDouble(double input) {
        if (input == 0) {
            return "0";
        } else {
            return String.valueOf(input);
        }
    }

    /**
     * Queues the PDF with the system DownloadManager into the public Downloads folder, named after
     * the last URL segment through formatLink. The toast only reports that the download was
     * queued.
     */
    private void startDownload(String url) {
        Log.e("starting download", "startDownload: " + url + " " + formatLink(url));
        Toast.makeText(context, "Downloading PDF", Toast.LENGTH_SHORT).show();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Downloading PDF");
        request.setDescription("Please wait while the PDF is being downloaded.");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, formatLink(url));

        dm.enqueue(request);
    }

    /**
     * Returns the text after the last slash; for example, "files/books/guide.pdf" gives
     * "guide.pdf". A string without slashes comes back whole. A trailing slash is ignored because
     * split drops trailing empty strings, so "a/b/" gives "b".
     */
    String formatLink(String input) {
        String[] splitArray = input.split("/");
        return splitArray[splitArray.length - 1];
    }

    /**
     * First step of the startup chain: checks the stored student, device and session ids with the
     * server. Status "1" moves on to getAllAppDetails, and any other status shows the new-device
     * alert that forces a new login. A response without "result" stops the chain.
     */
    private void checkDeviceAndSession() {
        userService = APIClient.getInterface();
        Prograssbar.showCustomProgress(context);
        AppHelper instance = AppHelper.getInstance();
        userService.check_device_and_session(instance.getStudentId(), instance.getDeviceID(), instance.getSesionID()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.hideCustomProgress();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = null;
                        if (response.body() != null) {
                            jsonObject = new JSONObject(response.body().string());
                        }
                        if (jsonObject != null && jsonObject.has("result")) {
                            if (jsonObject.has("status") && jsonObject.getString("status").equals("1")) {
                                Log.e("session", "" + jsonObject.getString("message"));
                                getAllAppDetails();
                            } else {
                                Log.e("student_has_book", "failed");
                                showNewDeviceLoggedInAlert();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showNetworkFailure();
            }
        });
    }

    /**
     * A non-cancelable alert whose only button wipes every value in the "Qalam" preferences,
     * starts login as a new task with a cleared back stack, and finishes the host activity.
     */
    public void showNewDeviceLoggedInAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage("You have logged in from a new device. Please login again to continue using the app.");
        String btnMessage = context.getString(R.string.stripe_ok);
        builder.setPositiveButton(btnMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SharedPreferences prefs = context.getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                prefs.edit().clear().commit();
                startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK));
                getActivity().finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Error!!");
        alertDialog.show();
    }

}
