/*
 * Shows whether one answered quiz question was right or wrong, then sends the user on. onCreate
 * reads the "type" extra. For "contest" it compares two answer indices from the intent and shows a
 * result whose button returns to MainActivity. Otherwise it loads the question list, the position
 * and the running score from the intent, and then calls getCurrentQuestion or
 * getCurrentMathQuestion depending on the current question's quiz type. Both of those compare the
 * right answer string with the user's choice, add one to total_score on a match, and set the
 * continue button to pass the whole state to the next question or to the result screen. The back
 * paths go through saveScoreAndBackToList instead, and a connectivity receiver active between
 * onResume and onPause closes the screen when the network is lost.
 */
package com.ralsanor.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;

import com.irozon.sneaker.Sneaker;
import com.ralsanor.Element.ElementCurrentQuestionList;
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

public class ActivityQuizCorrectWrongActivity extends AppCompatActivity {
    Activity activity;
    /**
     * Question list passed in serialized from the previous screen; it is indexed by current and
     * passed on unchanged to whichever screen comes next.
     */
    ArrayList<ElementCurrentQuestionList> elementCurrentQuestionLists;
    /**
     * Zero-based index of the question being shown; the header prints it raw over the list size,
     * so the first question reads 0 over N.
     */
    int current = 0;
    /**
     * Count of correct answers so far, read from the intent and raised by one here when the shown
     * answer matches, then forwarded.
     */
    int total_score = 0;
    int exercise_id = 0;
    int course_id = 0;
    String question_title = "";
    String type;
    /**
     * The answer text the user picked; it is compared by exact string equality with the question's
     * right answer.
     */
    String user_selected_answer = "";
    UserService userService;
    /**
     * Anonymous receiver so it can reach showOffline; on each broadcast it asks AppHelper whether
     * a network is available, so an event with a live connection only logs.
     */
    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (AppHelper.getInstance().isNetworkAvailable(context)) {
                Log.d("Wifi state", "wifi has connected");
            } else {
                Log.d("Wifi state", "wifi not connected");
                // connection lost: leave the screen
                showOffline();
            }
        }
    };
    LinearLayout llQuizCorrectWrongAnswerMainLayout;

    /**
     * Losing connectivity just closes this screen; no score is saved first.
     */
    private void showOffline() {
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume so the receiver only listens while this screen
        // is in the foreground.
        unregisterNetworkChanges();
    }

    private void registerNetworkBroadcastForNougat() {
        // Registered at runtime for the connectivity-change action, so it fires on both connection
        // and loss.
        registerReceiver(mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    protected void unregisterNetworkChanges() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so that case is caught and printed instead of crashing the pause.
        try {
            if (mNetworkReceiver != null) {
                unregisterReceiver(mNetworkReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on every resume; each onPause removes it, keeping at most one
        // registration live.
        registerNetworkBroadcastForNougat();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_correct_wrong_activty);
        activity = this;
        // Any exception below, such as a missing extra, is caught at the end and only printed,
        // which can leave the layout partly filled.
        try {
            Intent intent = getIntent();
            // The "type" extra picks the branch here and is read again in onBackPressed.
            type = intent.getStringExtra("type");
            Log.e("MainContestType", type);
            // Contest mode decides correctness by comparing the two answer indices, not the answer
            // strings, and keeps no score.
            if (type.equals("contest")) {
                Log.e("inside", "contest");

                String userSelectedAnswer = intent.getStringExtra("userSelectedAnswer");
                String correctAnswer = intent.getStringExtra("correctAnswer");
                // Both indices default to 0 when the extra is absent, so two missing extras count
                // as a correct answer.
                int useranswerindex = intent.getIntExtra("userAnswerIndex", 0);
                int trueanswerindex = intent.getIntExtra("trueAnswer", 0);
                String question = intent.getStringExtra("question");

                Log.e("userSelectedAnswer", userSelectedAnswer);
                Log.e("correctAnswer", correctAnswer);
                Log.e("trueAnswerIndex", String.valueOf(trueanswerindex));
                Log.e("userAnswerIndex", String.valueOf(useranswerindex));

                TextView tvActivityPlayQuestionListHead = findViewById(R.id.tvActivityPlayQuestionListHead);
                TextView tvActivityPlayQuestionTotalQuestions = findViewById(R.id.tvActivityPlayQuestionTotalQuestions);
                TextView tvActivityPlayQuestionTitle = findViewById(R.id.tvActivityPlayQuestionTitle);
                ImageView ivQuestion = findViewById(R.id.ivPlayQuizQuestion);
                TextView tvCorrectWrongDisplay = findViewById(R.id.tvQuizCorrectWrongActivityCorrectWrongDisplay);
                tvActivityPlayQuestionTitle.setVisibility(View.VISIBLE);
                tvActivityPlayQuestionListHead.setText("Result");
                tvActivityPlayQuestionTitle.setText("Question " + question);

                TextView tvQuestionResult = findViewById(R.id.tvQuestionResult);
                tvQuestionResult.setVisibility(View.VISIBLE);
                tvQuestionResult.setText(correctAnswer);
                TextView tvCongratsWrongAnswer = findViewById(R.id.tvCongratsWrongAnswer);
                // Example: userAnswerIndex 2 with trueAnswer 2 shows the green check and the
                // correct badge; 2 with 3 shows the red cross and the wrong badge.
                if (useranswerindex == trueanswerindex) {
                    ivQuestion.setImageResource(R.drawable.ic_check);
                    androidx.core.widget.ImageViewCompat.setImageTintList(ivQuestion, ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
                    tvCongratsWrongAnswer.setText("" + getResources().getString(R.string.congrats));
                    tvCongratsWrongAnswer.setTextColor(getResources().getColor(R.color.colorGreen));
                    tvCorrectWrongDisplay.setText("" + getResources().getString(R.string.correct));
                    tvCorrectWrongDisplay.setBackground(getResources().getDrawable(R.drawable.btn_correct));

                } else {
                    ivQuestion.setImageResource(R.drawable.ic_close);
                    androidx.core.widget.ImageViewCompat.setImageTintList(ivQuestion, ColorStateList.valueOf(getResources().getColor(R.color.red)));
                    tvCongratsWrongAnswer.setText("" + getResources().getString(R.string.wrong_answer));
                    tvCongratsWrongAnswer.setTextColor(getResources().getColor(R.color.red));
                    tvCorrectWrongDisplay.setText("" + getResources().getString(R.string.wrong));
                    tvCorrectWrongDisplay.setBackground(getResources().getDrawable(R.drawable.btn_wrong));
                }
                LinearLayout llActivityPlayQuestionActivityContinue = findViewById(R.id.llActivityPlayQuestionActivityContinue);
                TextView tvPlayQuestionActivityTitle = findViewById(R.id.tvPlayQuestionActivityTitle);
                // In contest mode the continue button is relabeled and always leads back to
                // MainActivity, closing this screen.
                tvPlayQuestionActivityTitle.setText("Finish");
                llActivityPlayQuestionActivityContinue.setOnClickListener(view -> {
                    startActivity(new Intent(activity, MainActivity.class));
                    finish();
                });


            } else {
                // Quiz mode only: the service is needed here because this branch can save a score
                // through saveScoreAndBackToList.
                userService = APIClient.getInterface();
                // Unchecked cast; the extra has to be the ArrayList of ElementCurrentQuestionList
                // sent by the playing screen.
                elementCurrentQuestionLists = (ArrayList<ElementCurrentQuestionList>) getIntent().getSerializableExtra("elementCurrentQuestionLists");
                current = getIntent().getIntExtra("current", 0);
                question_title = getIntent().getStringExtra("question_title");
                user_selected_answer = getIntent().getStringExtra("user_selected_answer");
                total_score = getIntent().getIntExtra("total_score", 0);
                exercise_id = getIntent().getIntExtra("exercise_id", 0);
                course_id = getIntent().getIntExtra("course_id", 0);

                // The toolbar back arrow saves the score before leaving, the same as the system
                // back button in quiz mode.
                findViewById(R.id.ivActivityBackBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveScoreAndBackToList();
                    }
                });

                Log.e("TTYYPPEE", elementCurrentQuestionLists.get(current).getQuiz_type() + "total_score" + total_score);
                // Quiz type "general" uses the plain TextView layout; any other value is rendered
                // with MathView.
                if (elementCurrentQuestionLists.get(current).getQuiz_type().equals("general")) {
                    getCurrentQuestion();
                } else {
                    getCurrentMathQuestion();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }



    }

    /**
     * Fills the plain-text result layout for the question at current, updates total_score, and
     * sets the continue action that carries the state forward.
     */
    private void getCurrentQuestion() {
        try {
            TextView tvActivityPlayQuestionListHead = findViewById(R.id.tvActivityPlayQuestionListHead);
            TextView tvActivityPlayQuestionTotalQuestions = findViewById(R.id.tvActivityPlayQuestionTotalQuestions);
            TextView tvActivityPlayQuestionTitle = findViewById(R.id.tvActivityPlayQuestionTitle);
            ImageView ivQuestion = findViewById(R.id.ivPlayQuizQuestion);
            TextView tvCorrectWrongDisplay = findViewById(R.id.tvQuizCorrectWrongActivityCorrectWrongDisplay);
            tvActivityPlayQuestionTitle.setVisibility(View.VISIBLE);
            tvActivityPlayQuestionListHead.setText("" + question_title);
            // Example: current 0 in a list of 5 shows 0/5.
            tvActivityPlayQuestionTotalQuestions.setText(current + "/" + elementCurrentQuestionLists.size());
            tvActivityPlayQuestionTitle.setText("Question " + elementCurrentQuestionLists.get(current).getQuiz_text());

            TextView tvQuestionResult = findViewById(R.id.tvQuestionResult);
            tvQuestionResult.setVisibility(View.VISIBLE);
            // The right answer is shown whether or not the user matched it.
            tvQuestionResult.setText("" + elementCurrentQuestionLists.get(current).getRight_answer());


            TextView tvCongratsWrongAnswer = findViewById(R.id.tvCongratsWrongAnswer);
            // Exact, case-sensitive string match; a hit adds one to total_score before it is put
            // into the next intent.
            if (elementCurrentQuestionLists.get(current).getRight_answer().equals(user_selected_answer)) {
                // Picasso loads a local drawable here, and the error and placeholder images are
                // the same resource.
                Picasso.with(activity).load(R.drawable.ic_check).error(R.drawable.ic_check).placeholder(R.drawable.ic_check).into(ivQuestion);
                androidx.core.widget.ImageViewCompat.setImageTintList(ivQuestion, ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
                tvCongratsWrongAnswer.setText("" + getResources().getString(R.string.congrats));
                tvCongratsWrongAnswer.setTextColor(getResources().getColor(R.color.colorGreen));
                total_score++;
                Log.e("ZZZZZZ", total_score + "");
                tvCorrectWrongDisplay.setText("" + getResources().getString(R.string.correct));
                tvCorrectWrongDisplay.setBackground(getResources().getDrawable(R.drawable.btn_correct));
            } else {
                Picasso.with(activity).load(R.drawable.ic_close).error(R.drawable.ic_close).placeholder(R.drawable.ic_close).into(ivQuestion);
                androidx.core.widget.ImageViewCompat.setImageTintList(ivQuestion, ColorStateList.valueOf(getResources().getColor(R.color.red)));
                tvCongratsWrongAnswer.setText("" + getResources().getString(R.string.wrong_answer));
                tvCongratsWrongAnswer.setTextColor(getResources().getColor(R.color.red));
                tvCorrectWrongDisplay.setText("" + getResources().getString(R.string.wrong));
                tvCorrectWrongDisplay.setBackground(getResources().getDrawable(R.drawable.btn_wrong));
            }
            LinearLayout llActivityPlayQuestionActivityContinue = findViewById(R.id.llActivityPlayQuestionActivityContinue);
            llActivityPlayQuestionActivityContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // The last index goes to the result screen with the same current; any other
                    // goes to the play screen with current + 1. Example: size 5 and current 4 goes
                    // to ActivityQuizResult; current 2 goes to the next question with 3.
                    if ((elementCurrentQuestionLists.size() - 1) == current) {
                        intent = new Intent(activity, ActivityQuizResult.class);
                        intent.putExtra("quiz_type", "quiz");
                        intent.putExtra("current", current);
                    } else {
                        intent = new Intent(activity, ActivityQuizPlayQuestionActivity.class);
                        intent.putExtra("current", current + 1);
                    }
                    // All quiz state moves through extras, because each screen finishes itself
                    // after starting the next one.
                    intent.putExtra("elementCurrentQuestionLists", elementCurrentQuestionLists);
                    intent.putExtra("user_selected_answer", user_selected_answer);
                    intent.putExtra("total_score", total_score);
                    intent.putExtra("question_title", question_title);
                    intent.putExtra("exercise_id", exercise_id);
                    intent.putExtra("course_id", course_id);

                    startActivity(intent);
                    // finish takes this screen off the back stack, so pressing back on the next
                    // screen does not return to an answer that was already scored.
                    finish();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getCurrentQuestion, but the question and the right answer are drawn with
     * MathView.setDisplayText into separate view ids so formula markup can be rendered.
     */
    private void getCurrentMathQuestion() {
        try {
            TextView tvActivityPlayQuestionListHead, tvActivityPlayQuestionTotalQuestions;
            tvActivityPlayQuestionListHead = findViewById(R.id.tvActivityPlayQuestionListHead);
            tvActivityPlayQuestionTotalQuestions = findViewById(R.id.tvActivityPlayQuestionTotalQuestions);
            MathView tvActivityPlayQuestionTitle = findViewById(R.id.mvActivityPlayQuestionTitle);
            tvActivityPlayQuestionTitle.setVisibility(View.VISIBLE);
            ImageView ivQuestion = findViewById(R.id.ivPlayQuizQuestion);
            TextView tvCorrectWrongDisplay = findViewById(R.id.tvQuizCorrectWrongActivityCorrectWrongDisplay);

            // The right answer goes into the mvBtn1 MathView rather than the plain
            // tvQuestionResult used by the other layout.
            MathView tvQuestionResult = findViewById(R.id.mvBtn1);
            tvQuestionResult.setVisibility(View.VISIBLE);
            tvQuestionResult.setDisplayText(elementCurrentQuestionLists.get(current).getRight_answer());


            TextView tvCongratsWrongAnswer = findViewById(R.id.tvCongratsWrongAnswer);

            tvActivityPlayQuestionListHead.setText("" + question_title);
            // Same raw index over list size as the plain variant.
            tvActivityPlayQuestionTotalQuestions.setText(current + "/" + elementCurrentQuestionLists.size());

            tvActivityPlayQuestionTitle.setDisplayText("" + elementCurrentQuestionLists.get(current).getQuiz_text());


            // Same scoring rule as the plain variant: an exact string match adds one to
            // total_score.
            if (elementCurrentQuestionLists.get(current).getRight_answer().equals(user_selected_answer)) {
                Picasso.with(activity).load(R.drawable.ic_check).error(R.drawable.ic_check).placeholder(R.drawable.ic_check).into(ivQuestion);
                androidx.core.widget.ImageViewCompat.setImageTintList(ivQuestion, ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
                tvCongratsWrongAnswer.setText("" + getResources().getString(R.string.congrats));
                tvCongratsWrongAnswer.setTextColor(getResources().getColor(R.color.colorGreen));
                total_score++;
                Log.e("ZZZZZZ", total_score + "");
                tvCorrectWrongDisplay.setText("" + getResources().getString(R.string.correct));
                tvCorrectWrongDisplay.setBackground(getResources().getDrawable(R.drawable.btn_correct));
            } else {
                Picasso.with(activity).load(R.drawable.ic_close).error(R.drawable.ic_close).placeholder(R.drawable.ic_close).into(ivQuestion);
                androidx.core.widget.ImageViewCompat.setImageTintList(ivQuestion, ColorStateList.valueOf(getResources().getColor(R.color.red)));
                tvCongratsWrongAnswer.setText("" + getResources().getString(R.string.wrong_answer));
                tvCongratsWrongAnswer.setTextColor(getResources().getColor(R.color.red));
                tvCorrectWrongDisplay.setText("" + getResources().getString(R.string.wrong));
                tvCorrectWrongDisplay.setBackground(getResources().getDrawable(R.drawable.btn_wrong));
            }
            LinearLayout llActivityPlayQuestionActivityContinue = findViewById(R.id.llActivityPlayQuestionActivityContinue);
            llActivityPlayQuestionActivityContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent;
                    // Same routing as the plain variant: the last index opens ActivityQuizResult,
                    // any earlier one opens the next question.
                    if ((elementCurrentQuestionLists.size() - 1) == current) {
                        intent = new Intent(activity, ActivityQuizResult.class);
                        intent.putExtra("quiz_type", "quiz");
                        intent.putExtra("current", current);
                    } else {
                        intent = new Intent(activity, ActivityQuizPlayQuestionActivity.class);
                        intent.putExtra("current", current + 1);
                    }
                    intent.putExtra("elementCurrentQuestionLists", elementCurrentQuestionLists);
                    intent.putExtra("user_selected_answer", user_selected_answer);
                    intent.putExtra("total_score", total_score);
                    intent.putExtra("question_title", question_title);

                    intent.putExtra("exercise_id", exercise_id);
                    intent.putExtra("course_id", course_id);

                    startActivity(intent);
                    finish();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {

        // type comes from onCreate; contest mode goes straight back to MainActivity, and quiz mode
        // saves the score before leaving.
        if (type.equals("contest")) {
            startActivity(new Intent(activity, MainActivity.class));
            finish();
        } else {
            saveScoreAndBackToList();
        }
    }

    /**
     * Turns total_score into a percentage of the list size, posts it with the token and stored
     * student id for the current question's question_id, and reopens the question list when the
     * server reports success.
     */
    private void saveScoreAndBackToList() {

        float score = 0;

        // A zero score skips the division. Example: 3 correct out of 7 gives 42.857…, which the
        // "#.##" pattern formats to 42.86 and which is then parsed back into a float.
        if (total_score > 0)
            score = Float.valueOf(new DecimalFormat("#.##").format((total_score * 100f / elementCurrentQuestionLists.size())));
        // The progress indicator is shown before the asynchronous call and hidden in both
        // onResponse and onFailure.
        Prograssbar.showCustomProgress(activity);
        SharedPreferences prefs = activity.getSharedPreferences("Qalam", Context.MODE_PRIVATE);
        // Student id from the app's private preferences; it falls back to an empty string when
        // none is stored.
        String student_id = prefs.getString("student_id", "");
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks back on the main thread, so the UI can be touched there.
        userService.save_question_result(AppHelper.getInstance().getToken(), student_id, String.valueOf(elementCurrentQuestionLists.get(current).getQuestion_id()), String.valueOf(score)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.hideCustomProgress();
                // Unsuccessful HTTP responses only hide the progress and leave the user on this
                // screen.
                if (response.isSuccessful()) {

                    try {
                        // The response body can be read only once; its text is parsed as a JSON
                        // object holding status and message.
                        String jsonStr = response.body().string();
                        Log.e("response...-- ", "-->" + jsonStr);
                        JSONObject jObject = new JSONObject(jsonStr);
                        int status = jObject.getInt("status");
                        // Any status above zero counts as saved.
                        if (status > 0) {
                            Intent activityIntent = new Intent(activity, ActivityQuizQuestionList.class);
                            // Only the current question element goes under this key, not the whole
                            // list that other screens receive under the same name.
                            activityIntent.putExtra("elementCurrentQuestionLists", elementCurrentQuestionLists.get(current));
                            activityIntent.putExtra("exercise_id", exercise_id);
                            // Here "type" is sent as the int 1, not as the String this screen
                            // itself reads under that key.
                            activityIntent.putExtra("type", 1);
                            activityIntent.putExtra("course_id", course_id);
                            startActivity(activityIntent);
                            finish();
                        } else {
                            // When status is zero or below, the server's message is shown in a
                            // Sneaker error banner attached to llSocialIconsLayout.
                            Sneaker.with((ViewGroup) findViewById(R.id.llSocialIconsLayout))
                                    .setTitle("" + "Error!!") // Title of Sneaker (Optional)
                                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                    .setMessage(jObject.getString("message")) // Message of Sneaker (Optional)
                                    .setCornerRadius(10, 5) // Sets the corner radius of the Sneaker Layout. cornerSize=dp and cornerMargin=dp (Optional)
                                    .setDuration(3000)
                                    .sneakError();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure only the progress is hidden; the user stays here and can
                // trigger the save again.
                Prograssbar.hideCustomProgress();

            }
        });
    }
}
