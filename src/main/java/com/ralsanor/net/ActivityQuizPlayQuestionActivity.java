/*
 * Shows one question from a quiz list handed over by the previous screen and routes the player
 * onward. The list, the index `current` and the running score arrive as intent extras. The quiz
 * type of the current question picks the renderer: plain radio buttons for "general", or MathView
 * title and options with radio buttons revealed after a delay. Continue forwards the chosen answer
 * and all carried state to ActivityQuizCorrectWrongActivity and closes this screen. Back posts a
 * percentage score to the server and opens ActivityQuizQuestionList on success. A connectivity
 * receiver is registered in onResume and removed in onPause, and it closes the screen when the
 * network drops.
 */
package com.ralsanor.net;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.sneaker.Sneaker;
import com.ralsanor.Element.ElementCurrentQuestionList;
import com.ralsanor.Utils.MultiRowsRadioGroup;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.helper.NetworkChangeReceiver;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

import katex.hourglass.in.mathlib.MathView;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the state carried between quiz screens. Every field except user_selected_answer is read
 * from the incoming intent and passed on unchanged to the next screen.
 */
public class ActivityQuizPlayQuestionActivity extends AppCompatActivity {

    /**
     * Filled from the serializable intent extra in onCreate. Every method indexes it with
     * get(current), so it must be non-null and `current` must be in range. Otherwise the exception
     * is caught by the surrounding try and the screen stays partly unbound.
     */
    ArrayList<ElementCurrentQuestionList> elementCurrentQuestionLists;
    /**
     * Zero-based index of the question being shown. The counter label shows it plus one.
     */
    int current = 0;
    String question_title = "";
    /**
     * Set only when Continue is tapped with an option checked. In the general path it is the radio
     * button's label; in the math path it is the raw answer string from the element.
     */
    String user_selected_answer = "";
    /**
     * Count of correct answers carried from earlier screens. It is the numerator of the percentage
     * in saveScoreAndBackToList.
     */
    int total_score = 0;
    int exercise_id = 0;
    int course_id = 0;
    UserService userService;
    /**
     * Called for each connectivity broadcast while registered. When AppHelper reports no network
     * the screen is closed through showOffline. A restored connection is only logged.
     */
    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppHelper.getInstance().isNetworkAvailable(context)) {
                Log.d("Wifi state", "wifi has connected");
            } else {
                Log.d("Wifi state", "wifi not connected");
                showOffline();
            }
        }
    };

    /**
     * Closes the screen without posting a score, unlike the back path.
     */
    private void showOffline() {
        finish();
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so each resume/pause cycle
        // adds and removes the receiver exactly once.
        super.onPause();
        unregisterNetworkChanges();
    }

    private void registerNetworkBroadcastForNougat() {
        // The receiver lives only between onResume and onPause, so connectivity changes are
        // observed only while the screen is in the foreground.
        registerReceiver(mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }


    protected void unregisterNetworkChanges() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. That exception is caught and logged so onPause still completes.
            if (mNetworkReceiver != null)
                unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

   @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on every resume, not in onCreate, to balance the unregister in
        // onPause.
        registerNetworkBroadcastForNougat();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_play_question_activty);
        try {
            // The service is used only by saveScoreAndBackToList.
            userService = APIClient.getInterface();

            // Unchecked cast of the serialized extra. Missing int extras fall back to 0, and a
            // missing title leaves question_title null.
            elementCurrentQuestionLists = (ArrayList<ElementCurrentQuestionList>) getIntent().getSerializableExtra("elementCurrentQuestionLists");
            current = getIntent().getIntExtra("current", 0);
            question_title = getIntent().getStringExtra("question_title");
            exercise_id = getIntent().getIntExtra("exercise_id", 0);
            course_id = getIntent().getIntExtra("course_id", 0);
            total_score = getIntent().getIntExtra("total_score", 0);

            // The on-screen back arrow takes the same save-and-leave path as the system back
            // button.
            findViewById(R.id.ivActivityBackBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveScoreAndBackToList();

                }
            });

            Log.e("TTYYPPEE", elementCurrentQuestionLists.get(current).getQuiz_type() + "total_score" + total_score);
            // Only an exact, case-sensitive "general" takes the text path; any other quiz type
            // uses the math renderer. A null quiz type throws here and is absorbed by the outer
            // catch.
            if (elementCurrentQuestionLists.get(current).getQuiz_type().equals("general")) {
                getCurrentQuestion();
            } else {
                getCurrentMathQuestion();
                // Show a progress dialog briefly while the math views render
                Prograssbar.showCustomProgress(this);
                try {
                    // With a 700 ms duration and a 1300 ms interval, no tick is delivered.
                    // onFinish hides the progress dialog after about 700 ms.
                    new CountDownTimer(700, 1300) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            Prograssbar.hideCustomProgress();
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the current question into plain text views and radio buttons, then installs the
     * Continue handler that forwards the selection.
     */
    private void getCurrentQuestion() {
        try {
            TextView tvListHead = findViewById(R.id.tvActivityPlayQuestionListHead);

            TextView tvTotalQuestions = findViewById(R.id.tvActivityPlayQuestionTotalQuestions);

            TextView tvTitle = findViewById(R.id.tvActivityPlayQuestionTitle);
            // The title TextView is made visible here; the math path uses a MathView for the title
            // instead.
            tvTitle.setVisibility(View.VISIBLE);

            ImageView ivQuestion = findViewById(R.id.ivPlayQuizQuestion);

            MultiRowsRadioGroup rgActivityPlayQuestionList = findViewById(R.id.rgActivityPlayQuestionList);

            RadioButton rbBtn1 = findViewById(R.id.rbBtn1);
            RadioButton rbBtn2 = findViewById(R.id.rbBtn2);
            RadioButton rbBtn3 = findViewById(R.id.rbBtn3);
            RadioButton rbBtn4 = findViewById(R.id.rbBtn4);
            RadioButton rbBtn5 = findViewById(R.id.rbBtn5);
            RadioButton rbBtn6 = findViewById(R.id.rbBtn6);
            RadioButton rbBtn7 = findViewById(R.id.rbBtn7);
            RadioButton rbBtn8 = findViewById(R.id.rbBtn8);
            RadioButton rbBtn9 = findViewById(R.id.rbBtn9);
            RadioButton rbBtn10 = findViewById(R.id.rbBtn10);

            tvListHead.setText("" + question_title);
            // For example, current 2 in a list of 5 shows "3/5".
            tvTotalQuestions.setText((current+1) + "/" + elementCurrentQuestionLists.size());
            tvTitle.setText("" + elementCurrentQuestionLists.get(current).getQuiz_text());
            // isValidAnswer is reused for the image URL, so an empty, null or literal "null" URL
            // hides the image view. For a real URL, Picasso shows the noimage drawable while
            // loading and on error.
            if (isValidAnswer(elementCurrentQuestionLists.get(current).getQuiz_image())) {
                Picasso.with(ActivityQuizPlayQuestionActivity.this)
                        .load(elementCurrentQuestionLists.get(current).getQuiz_image())
                        .error(R.drawable.noimage)
                        .placeholder(R.drawable.noimage)
                        .into(ivQuestion);


            } else {
                ivQuestion.setVisibility(View.GONE);
            }

            // Each of the ten slots gets the same treatment. The button is shown with the answer
            // text only when that answer passes isValidAnswer, and is hidden otherwise, so a
            // hidden slot cannot be selected.
            if (isValidAnswer(elementCurrentQuestionLists.get(current).getAnswer1())) {
                rbBtn1.setText("" + elementCurrentQuestionLists.get(current).getAnswer1());

                rbBtn1.setVisibility(View.VISIBLE);
            } else {
                rbBtn1.setVisibility(View.GONE);

            }

            if (isValidAnswer(elementCurrentQuestionLists.get(current).getAnswer2())) {
                rbBtn2.setText("" + elementCurrentQuestionLists.get(current).getAnswer2());

                rbBtn2.setVisibility(View.VISIBLE);
            } else {
                rbBtn2.setVisibility(View.GONE);

            }

            if (isValidAnswer(elementCurrentQuestionLists.get(current).getAnswer3())) {
                rbBtn3.setText("" + elementCurrentQuestionLists.get(current).getAnswer3());

                rbBtn3.setVisibility(View.VISIBLE);
            } else {
                rbBtn3.setVisibility(View.GONE);

            }

            if (isValidAnswer(elementCurrentQuestionLists.get(current).getAnswer4())) {
                rbBtn4.setText("" + elementCurrentQuestionLists.get(current).getAnswer4());

                rbBtn4.setVisibility(View.VISIBLE);
            } else {
                rbBtn4.setVisibility(View.GONE);

            }

            if (isValidAnswer(elementCurrentQuestionLists.get(current).getAnswer5())) {
                rbBtn5.setText("" + elementCurrentQuestionLists.get(current).getAnswer5());

                rbBtn5.setVisibility(View.VISIBLE);
            } else {
                rbBtn5.setVisibility(View.GONE);

            }

            if (isValidAnswer(elementCurrentQuestionLists.get(current).getAnswer6())) {
                rbBtn6.setText("" + elementCurrentQuestionLists.get(current).getAnswer6());

                rbBtn6.setVisibility(View.VISIBLE);
            } else {
                rbBtn6.setVisibility(View.GONE);

            }


            if (isValidAnswer(elementCurrentQuestionLists.get(current).getAnswer7())) {
                rbBtn7.setText("" + elementCurrentQuestionLists.get(current).getAnswer7());

                rbBtn7.setVisibility(View.VISIBLE);
            } else {
                rbBtn7.setVisibility(View.GONE);

            }


            if (isValidAnswer(elementCurrentQuestionLists.get(current).getAnswer8())) {
                rbBtn8.setText("" + elementCurrentQuestionLists.get(current).getAnswer8());

                rbBtn8.setVisibility(View.VISIBLE);
            } else {
                rbBtn8.setVisibility(View.GONE);

            }


            if (isValidAnswer(elementCurrentQuestionLists.get(current).getAnswer9())) {
                rbBtn9.setText("" + elementCurrentQuestionLists.get(current).getAnswer9());

                rbBtn9.setVisibility(View.VISIBLE);
            } else {
                rbBtn9.setVisibility(View.GONE);

            }


            if (isValidAnswer(elementCurrentQuestionLists.get(current).getAnswer10())) {
                rbBtn10.setText("" + elementCurrentQuestionLists.get(current).getAnswer10());

                rbBtn10.setVisibility(View.VISIBLE);
            } else {
                rbBtn10.setVisibility(View.GONE);

            }


            findViewById(R.id.llActivityPlayQuestionActivityContinue)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // getCheckedRadioButtonId returns -1 when no option is checked. In
                            // that case an error banner is shown and the user stays on the
                            // question.
                            if (rgActivityPlayQuestionList.getCheckedRadioButtonId() == -1) {

                                Sneaker.with((ViewGroup)findViewById(R.id.llSocialIconsLayout))
                                        .setTitle("Error!!")
                                        .setMessage(getResources().getString(R.string.select_any_option), R.color.colorWhite)
                                        .setDuration(2000)
                                        .setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                                        .setCornerRadius(10, 5)
                                        .sneak(R.color.error);

                            } else {
                                RadioButton rbButton = findViewById(rgActivityPlayQuestionList.getCheckedRadioButtonId());
                                // The button label is the answer text set above, so the forwarded
                                // answer equals the stored answer string.
                                user_selected_answer = rbButton.getText().toString();
                                // Every piece of carried state goes to the result screen, with
                                // "type" fixed to "quiz". finish() removes this screen, so back
                                // from the result screen does not return here.
                                Intent in = new Intent(ActivityQuizPlayQuestionActivity.this, ActivityQuizCorrectWrongActivity.class);
                                in.putExtra("current", current);
                                in.putExtra("elementCurrentQuestionLists", elementCurrentQuestionLists);
                                in.putExtra("user_selected_answer", user_selected_answer);
                                in.putExtra("total_score", total_score);
                                in.putExtra("question_title", question_title);
                                in.putExtra("exercise_id", exercise_id);
                                in.putExtra("course_id", course_id);
                                in.putExtra("type", "quiz");
                                startActivity(in);
                                finish();
                            }


                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only for a non-null, non-empty string other than the literal text "null". For example,
     * null gives false, "" gives false, "null" gives false and "x+1" gives true.
     */
    private Boolean isValidAnswer(String str) {
        if (!TextUtils.isEmpty(str) && !str.equals("null")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Math rendering path. Question and options go into MathViews, and the radio buttons carry no
     * text and serve only as selectors.
     */
    private void getCurrentMathQuestion() {
        MultiRowsRadioGroup rgActivityPlayQuestionList;
        try {
            TextView tvListHead = findViewById(R.id.tvActivityPlayQuestionListHead);
            // Header and counter are made visible explicitly here, whereas the general path leaves
            // their visibility as set by the layout.
            tvListHead.setVisibility(View.VISIBLE);

            TextView tvTotalQuestions = findViewById(R.id.tvActivityPlayQuestionTotalQuestions);
            tvTotalQuestions.setVisibility(View.VISIBLE);

            MathView mvTitle = findViewById(R.id.mvActivityPlayQuestionTitle);
            mvTitle.setVisibility(View.VISIBLE);

            ImageView ivQuestion = findViewById(R.id.ivPlayQuizQuestion);


            rgActivityPlayQuestionList = findViewById(R.id.rgActivityPlayQuestionList);
            RadioButton rbOption1 = findViewById(R.id.rbBtn1);
            RadioButton rbOption2 = findViewById(R.id.rbBtn2);
            RadioButton rbOption3 = findViewById(R.id.rbBtn3);
            RadioButton rbOption4 = findViewById(R.id.rbBtn4);
            RadioButton rbOption5 = findViewById(R.id.rbBtn5);
            RadioButton rbOption6 = findViewById(R.id.rbBtn6);
            RadioButton rbOption7 = findViewById(R.id.rbBtn7);
            RadioButton rbOption8 = findViewById(R.id.rbBtn8);
            RadioButton rbOption9 = findViewById(R.id.rbBtn9);
            RadioButton rbOption10 = findViewById(R.id.rbBtn10);
            MathView mvOption1 = findViewById(R.id.mvBtn1);
            MathView mvOption2 = findViewById(R.id.mvBtn2);
            MathView mvOption3 = findViewById(R.id.mvBtn3);
            MathView mvOption4 = findViewById(R.id.mvBtn4);
            MathView mvOption5 = findViewById(R.id.mvBtn5);
            MathView mvOption6 = findViewById(R.id.mvBtn6);
            MathView mvOption7 = findViewById(R.id.mvBtn7);
            MathView mvOption8 = findViewById(R.id.mvBtn8);
            MathView mvOption9 = findViewById(R.id.mvBtn9);
            MathView mvOption10 = findViewById(R.id.mvBtn10);


            tvListHead.setText("" + question_title);
            tvTotalQuestions.setText((current + 1) + "/" + elementCurrentQuestionLists.size());
            // setDisplayText hands the question text to the MathView for rendering.
            mvTitle.setDisplayText("" + elementCurrentQuestionLists.get(current).getQuiz_text());

            // This path tests with isEmpty() instead of isValidAnswer, so a literal "null" counts
            // as present. A null value throws and is caught by the outer catch, which skips all
            // later setup, including the Continue handler.
            if (!elementCurrentQuestionLists.get(current).getQuiz_image().isEmpty()) {
                Picasso.with(ActivityQuizPlayQuestionActivity.this)
                        .load(elementCurrentQuestionLists.get(current).getQuiz_image())
                        .error(R.drawable.noimage)
                        .placeholder(R.drawable.noimage)
                        .into(ivQuestion);


            } else {
                ivQuestion.setVisibility(View.GONE);
            }

            // A present answer shows its MathView now but leaves its radio button as the layout
            // has it until the timer below runs. An empty answer hides both the button and its
            // MathView at once.
            if (!elementCurrentQuestionLists.get(current).getAnswer1().isEmpty()) {
                mvOption1.setDisplayText("" + elementCurrentQuestionLists.get(current).getAnswer1());
                mvOption1.setVisibility(View.VISIBLE);

            } else {
                rbOption1.setVisibility(View.GONE);
                mvOption1.setVisibility(View.GONE);
            }

            if (!elementCurrentQuestionLists.get(current).getAnswer2().isEmpty()) {
                mvOption2.setDisplayText("" + elementCurrentQuestionLists.get(current).getAnswer2());
                mvOption2.setVisibility(View.VISIBLE);
            } else {
                rbOption2.setVisibility(View.GONE);
                mvOption2.setVisibility(View.GONE);
            }

            if (!elementCurrentQuestionLists.get(current).getAnswer3().isEmpty()) {
                mvOption3.setDisplayText("" + elementCurrentQuestionLists.get(current).getAnswer3());
                mvOption3.setVisibility(View.VISIBLE);
            } else {
                rbOption3.setVisibility(View.GONE);
                mvOption3.setVisibility(View.GONE);
            }

            if (!elementCurrentQuestionLists.get(current).getAnswer4().isEmpty()) {
                mvOption4.setDisplayText("" + elementCurrentQuestionLists.get(current).getAnswer4());
                mvOption4.setVisibility(View.VISIBLE);
            } else {
                rbOption4.setVisibility(View.GONE);
                mvOption4.setVisibility(View.GONE);
            }

            if (!elementCurrentQuestionLists.get(current).getAnswer5().isEmpty()) {
                mvOption5.setDisplayText("" + elementCurrentQuestionLists.get(current).getAnswer5());
                mvOption5.setVisibility(View.VISIBLE);
            } else {
                rbOption5.setVisibility(View.GONE);
                mvOption5.setVisibility(View.GONE);
            }

            if (!elementCurrentQuestionLists.get(current).getAnswer6().isEmpty()) {
                mvOption6.setDisplayText("" + elementCurrentQuestionLists.get(current).getAnswer6());
                mvOption6.setVisibility(View.VISIBLE);
            } else {
                rbOption6.setVisibility(View.GONE);
                mvOption6.setVisibility(View.GONE);
            }

            if (!elementCurrentQuestionLists.get(current).getAnswer7().isEmpty()) {
                mvOption7.setDisplayText("" + elementCurrentQuestionLists.get(current).getAnswer7());
                mvOption7.setVisibility(View.VISIBLE);
            } else {
                rbOption7.setVisibility(View.GONE);
                mvOption7.setVisibility(View.GONE);
            }

            if (!elementCurrentQuestionLists.get(current).getAnswer8().isEmpty()) {
                mvOption8.setDisplayText("" + elementCurrentQuestionLists.get(current).getAnswer8());
                mvOption8.setVisibility(View.VISIBLE);
            } else {
                rbOption8.setVisibility(View.GONE);
                mvOption8.setVisibility(View.GONE);
            }

            if (!elementCurrentQuestionLists.get(current).getAnswer9().isEmpty()) {
                mvOption9.setDisplayText("" + elementCurrentQuestionLists.get(current).getAnswer9());
                mvOption9.setVisibility(View.VISIBLE);
            } else {
                rbOption9.setVisibility(View.GONE);
                mvOption9.setVisibility(View.GONE);
            }

            if (!elementCurrentQuestionLists.get(current).getAnswer10().isEmpty()) {
                mvOption10.setDisplayText("" + elementCurrentQuestionLists.get(current).getAnswer10());
                mvOption10.setVisibility(View.VISIBLE);
            } else {
                rbOption10.setVisibility(View.GONE);
                mvOption10.setVisibility(View.GONE);
            }

            // Reveal the radio buttons once the math views have had time to render
            try {
                // Duration and interval are both 1500 ms, so only onFinish does work. It fires
                // once, about 1.5 s after setup, and uses the same `current` element as the
                // binding above.
                new CountDownTimer(1500, 1500) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        // Each radio button becomes visible only when its answer is non-empty.
                        // Empty slots are hidden again, which repeats the earlier hiding.
                        if (!elementCurrentQuestionLists.get(current).getAnswer1().isEmpty()) {
                            rbOption1.setVisibility(View.VISIBLE);
                        } else {
                            rbOption1.setVisibility(View.GONE);
                            mvOption1.setVisibility(View.GONE);
                        }

                        if (!elementCurrentQuestionLists.get(current).getAnswer2().isEmpty()) {
                            rbOption2.setVisibility(View.VISIBLE);
                        } else {
                            rbOption2.setVisibility(View.GONE);
                        }

                        if (!elementCurrentQuestionLists.get(current).getAnswer3().isEmpty()) {
                            rbOption3.setVisibility(View.VISIBLE);
                        } else {
                            rbOption3.setVisibility(View.GONE);
                        }

                        if (!elementCurrentQuestionLists.get(current).getAnswer4().isEmpty()) {
                            rbOption4.setVisibility(View.VISIBLE);
                        } else {
                            rbOption4.setVisibility(View.GONE);
                        }

                        if (!elementCurrentQuestionLists.get(current).getAnswer5().isEmpty()) {
                            rbOption5.setVisibility(View.VISIBLE);
                        } else {
                            rbOption5.setVisibility(View.GONE);
                        }

                        if (!elementCurrentQuestionLists.get(current).getAnswer6().isEmpty()) {
                            rbOption6.setVisibility(View.VISIBLE);
                        } else {
                            rbOption6.setVisibility(View.GONE);
                        }

                        if (!elementCurrentQuestionLists.get(current).getAnswer7().isEmpty()) {
                            rbOption7.setVisibility(View.VISIBLE);
                        } else {
                            rbOption7.setVisibility(View.GONE);
                            mvOption7.setVisibility(View.GONE);
                        }

                        if (!elementCurrentQuestionLists.get(current).getAnswer8().isEmpty()) {
                            rbOption8.setVisibility(View.VISIBLE);
                        } else {
                            rbOption8.setVisibility(View.GONE);
                            mvOption8.setVisibility(View.GONE);
                        }

                        if (!elementCurrentQuestionLists.get(current).getAnswer9().isEmpty()) {
                            rbOption9.setVisibility(View.VISIBLE);
                        } else {
                            rbOption9.setVisibility(View.GONE);
                            mvOption9.setVisibility(View.GONE);
                        }

                        if (!elementCurrentQuestionLists.get(current).getAnswer10().isEmpty()) {
                            rbOption10.setVisibility(View.VISIBLE);
                        } else {
                            rbOption10.setVisibility(View.GONE);
                            mvOption10.setVisibility(View.GONE);
                        }

                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                findViewById(R.id.llActivityPlayQuestionActivityContinue)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The same "nothing checked" guard as the general path, showing
                                // the same error banner.
                                if (rgActivityPlayQuestionList.getCheckedRadioButtonId() == -1) {

                                    Sneaker.with((ViewGroup)findViewById(R.id.llSocialIconsLayout))
                                            .setTitle("Error!!")
                                            .setMessage(getResources().getString(R.string.select_any_option), R.color.colorWhite)
                                            .setDuration(2000)
                                            .setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                                            .setCornerRadius(10, 5)
                                            .sneak(R.color.error);

                                } else {
                                    // The buttons have no label here, so the answer is read from
                                    // the element according to which button is checked, testing
                                    // slots 1 to 10 in order. If none matches,
                                    // user_selected_answer keeps its previous value, which is ""
                                    // on a fresh screen.
                                    if (rbOption1.isChecked()) {
                                        user_selected_answer = elementCurrentQuestionLists.get(current).getAnswer1();
                                    } else if (rbOption2.isChecked()) {
                                        user_selected_answer = elementCurrentQuestionLists.get(current).getAnswer2();
                                    } else if (rbOption3.isChecked()) {
                                        user_selected_answer = elementCurrentQuestionLists.get(current).getAnswer3();
                                    } else if (rbOption4.isChecked()) {
                                        user_selected_answer = elementCurrentQuestionLists.get(current).getAnswer4();
                                    } else if (rbOption5.isChecked()) {
                                        user_selected_answer = elementCurrentQuestionLists.get(current).getAnswer5();
                                    } else if (rbOption6.isChecked()) {
                                        user_selected_answer = elementCurrentQuestionLists.get(current).getAnswer6();
                                    } else if (rbOption7.isChecked()) {
                                        user_selected_answer = elementCurrentQuestionLists.get(current).getAnswer7();
                                    } else if (rbOption8.isChecked()) {
                                        user_selected_answer = elementCurrentQuestionLists.get(current).getAnswer8();
                                    } else if (rbOption9.isChecked()) {
                                        user_selected_answer = elementCurrentQuestionLists.get(current).getAnswer9();
                                    } else if (rbOption10.isChecked()) {
                                        user_selected_answer = elementCurrentQuestionLists.get(current).getAnswer10();
                                    }

                                    // Forwards the same extras as the general path, so the result
                                    // screen receives the same keys in both modes.
                                    Intent in = new Intent(ActivityQuizPlayQuestionActivity.this, ActivityQuizCorrectWrongActivity.class);
                                    in.putExtra("current", current);
                                    in.putExtra("elementCurrentQuestionLists", elementCurrentQuestionLists);
                                    in.putExtra("user_selected_answer", user_selected_answer);
                                    in.putExtra("total_score", total_score);
                                    in.putExtra("question_title", question_title);
                                    in.putExtra("exercise_id", exercise_id);
                                    in.putExtra("course_id", course_id);
                                    in.putExtra("type", "quiz");
                                    startActivity(in);
                                    finish();
                                }

                            }
                        });


            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default back behaviour is replaced, so the screen does not close at once. It closes only
     * when the score post returns a positive status; on any other outcome the user stays here.
     */
    @Override
    public void onBackPressed() {
        saveScoreAndBackToList();

    }

    /**
     * Computes the percentage of correct answers over the whole list, posts it for the current
     * question, and navigates back to the question list on success.
     */
    private void saveScoreAndBackToList() {

        float calulateScore = 0;
        // A zero score skips the division and formatting, so 0 is posted.
        if (total_score > 0) {
            // For example, 7 correct of 9 questions gives 77.78.
            calulateScore = (total_score * 100f) / elementCurrentQuestionLists.size();
            DecimalFormat df = new DecimalFormat("#.##");
            // The "#.##" format-and-parse step keeps at most two decimals. With no correct answers
            // the score stays 0 and "0.0" is sent.
            calulateScore = Float.valueOf(df.format(calulateScore));
        }

        // The progress dialog shown here is hidden in both onResponse and onFailure.
        Prograssbar.showCustomProgress(this);
        // The student id comes from the "Qalam" preferences and defaults to "" when absent.
        SharedPreferences preferences = getSharedPreferences("Qalam", Context.MODE_PRIVATE);

        // Sends the token, the student id, the current element's question id and the score as
        // text. For example, 77.78f becomes "77.78".
        userService.save_question_result(AppHelper.getInstance().getToken(), preferences.getString("student_id", ""),
                String.valueOf(elementCurrentQuestionLists.get(current).getQuestion_id()),
                String.valueOf(calulateScore)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Prograssbar.hideCustomProgress();
                // A non-successful HTTP response only hides the progress dialog and leaves the
                // user on this screen.
                if (response.isSuccessful()) {
                    try {
                        String resp = response.body().string();
                        Log.e("response...-- ", "-->" + resp);
                        JSONObject jsonObject = new JSONObject(resp);

                        // A positive "status" means the save succeeded. The list screen then
                        // receives only the current element under the list key, plus the exercise
                        // id, type 1 and the course id, and this screen is finished.
                        if (jsonObject.getInt("status") > 0) {
                            Intent in = new Intent(ActivityQuizPlayQuestionActivity.this, ActivityQuizQuestionList.class);
                            in.putExtra("elementCurrentQuestionLists", elementCurrentQuestionLists.get(current));
                            in.putExtra("exercise_id", exercise_id);
                            in.putExtra("type", 1);
                            in.putExtra("course_id", course_id);
                            startActivity(in);
                            finish();

                        } else {
                            // A zero or negative status shows the server's "message" text in an
                            // error banner and keeps the screen open.
                            Sneaker.with((ViewGroup)findViewById(R.id.llSocialIconsLayout))
                                    .setTitle("Error!!")
                                    .setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                                    .setMessage(jsonObject.getString("message"))
                                    .setCornerRadius(10, 5)
                                    .setDuration(3000)
                                    .sneakError();
                        }

                    } catch (Exception e) {
                        // A body read error or missing JSON keys is only logged, and the user
                        // stays on this screen.
                        e.printStackTrace();
                    }
                }

            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the progress dialog is hidden and nothing else happens, so
                // the user can try back again.
                Prograssbar.hideCustomProgress();
            }

        });
    }
}
