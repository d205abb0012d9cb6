/*
 * Shows the score after a quiz and saves it, in one of two modes chosen by the `quiz_type` extra.
 * For "exam", "parent_question" and "lesson_quiz", the intent brings correct, wrong and total
 * counts plus a list of `ExamAnswer` objects. Finish sends those answers as four parallel lists
 * and then returns to `MainActivity`. Any other type gets the sub-question list and correct count
 * from the play screen. Continue then saves a percentage for the question and reopens the question
 * list in refetch mode. `isAnswerSaved` links the exam save callback with the back-key handling,
 * and a connectivity receiver closes the screen when the network drops.
 */
package com.ralsanor.net;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.sneaker.Sneaker;
import com.ralsanor.Element.ElementCurrentQuestionList;
import com.ralsanor.Element.ExamAnswer;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.helper.NetworkChangeReceiver;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityQuizResult extends AppCompatActivity {

    /**
     * Set in `onCreate` only in the non-exam mode; `saveExamAnswers` creates its own instance
     * before using it.
     */
    UserService userService;
    /**
     * Sub-questions of the played question; its size is the denominator of the percentage.
     */
    ArrayList<ElementCurrentQuestionList> elementCurrentQuestionLists;
    /**
     * Index into `elementCurrentQuestionLists` of the element whose `question_id` is saved and
     * which is sent back to the list screen.
     */
    int current=0;
    /**
     * Number of correct answers passed from the play screen, not a percentage.
     */
    int total_score=0;
    int exercise_id=0;
    int course_id=0;

    String question_title="";
    String user_selected_answer="";
    /**
     * Value of the `quiz_type` extra; chooses the display mode in `onCreate` and is also sent to
     * the server in `saveExamAnswers`.
     */
    String type="";

    /**
     * Set true only after the exam answer list has been saved with a 2xx reply; read by
     * `onBackPressed`.
     */
    boolean isAnswerSaved = false;

    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if(AppHelper.getInstance().isNetworkAvailable(context)){
                Log.d("Wifi state", "wifi has connected");
            }else {
                Log.d("Wifi state", "wifi not connected");
                showOffline();
            }

        }
    };

    /**
     * Unlike the question list screen, going offline here finishes the screen directly.
     */
    private void showOffline() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //This method will be triggered only when your activity is not in the foreground
        //It is important to unregister network broadcaster
        unregisterNetworkChanges();
    }
    /**
     * Registered on every `onResume` and removed in `onPause`, so it only fires while this screen
     * is in the foreground.
     */
    private void registerNetworkBroadcastForNougat() {
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * `unregisterReceiver` throws `IllegalArgumentException` when the receiver is not registered;
     * that case is logged and otherwise ignored.
     */
    protected void unregisterNetworkChanges() {
        try {
            if (mNetworkReceiver !=null) {
                unregisterReceiver(mNetworkReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        registerNetworkBroadcastForNougat();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result_activty);
        try {
            Intent intent = getIntent();
            if(intent != null) {
                type = intent.getStringExtra("quiz_type");
                // The three exam-style types share this branch; any other value takes the
                // per-question path in the else branch.
                if(type.equals("exam") || type.equals("parent_question") || type.equals("lesson_quiz")) {
                    ArrayList<ExamAnswer> userAnswers;
                    String subject = intent.getStringExtra("subject");
                    int correct = intent.getIntExtra("correct", 0);
                    int wrong = intent.getIntExtra("wrong", 0);
                    int total = intent.getIntExtra("total", 0);
                    userAnswers = intent.getParcelableArrayListExtra("examAnswer");
                    TextView tvActivityPlayQuestionListHead = findViewById(R.id.tvActivityPlayQuestionListHead);
                    TextView tvResultActivityTitle = findViewById(R.id.tvResultActivityTitle);
                    TextView tvActivityQuizResultScore = findViewById(R.id.tvActivityQuizResultScore);
                    TextView tvActivityQuizResultTotalQues = findViewById(R.id.tvActivityQuizResultTotalQues);
                    TextView tvActivityQuizResultRightAns = findViewById(R.id.tvActivityQuizResultRightAns);

                    // Only "exam" gets the fixed "Exam" heading; the other two exam-style types
                    // use the localized result string.
                    tvActivityPlayQuestionListHead.setText(
                            type.equals("exam") ?
                                    "Exam"
                                    : getResources().getString(R.string.result)
                    );
                    tvResultActivityTitle.setText("" + subject);
                    tvActivityQuizResultTotalQues.setText("Total Question:" + total);
                    tvActivityQuizResultRightAns.setText("Right Answers:" + correct);
                    // For example, 7 correct out of 10 gives 70.0f, shown as "70.00%" in green; 4
                    // out of 10 gives "40.00%" in red. `String.format` follows the default locale,
                    // so the decimal separator may be a comma.
                    float scorePercent=correct*100f/total;
                    tvActivityQuizResultScore.setText(String.format("%.2f", scorePercent)+"%");
                    if (scorePercent >= 50) {
                        tvActivityQuizResultScore.setTextColor(getResources().getColor(R.color.colorGreen));
                    } else {
                        tvActivityQuizResultScore.setTextColor(getResources().getColor(R.color.red));
                    }
                    TextView tv_next = findViewById(R.id.tv_next);
                    tv_next.setText(getResources().getString(R.string.finish));
                    View llActivityPlayQuestionActivityContinue = findViewById(R.id.llActivityPlayQuestionActivityContinue);
                    // The answers are only sent when Finish is tapped; until that save succeeds,
                    // `onBackPressed` does not leave the screen.
                    llActivityPlayQuestionActivityContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("clicked", "clicked");
                            Log.e("userAnswerSize", userAnswers.size() + "");
                            List<Integer> questionIdList = new ArrayList<>();
                            List<Integer> testIdList = new ArrayList<>();
                            List<Integer> trueAnswerIndexList = new ArrayList<>();
                            List<Integer> userAnswerIndexList = new ArrayList<>();
                            // Turns the answer objects into four lists with the same order. For
                            // example, answers (question 5, test 2, right 1, chosen 3) and (6, 2,
                            // 0, 0) give "[5, 6]", "[2, 2]", "[1, 0]" and "[3, 0]" after
                            // `toString`.
                            for (ExamAnswer examAnswer : userAnswers) {
                                questionIdList.add(examAnswer.getQuestionId());
                                testIdList.add(examAnswer.getTestId());
                                trueAnswerIndexList.add(examAnswer.getCorrectAnswerIndex());
                                userAnswerIndexList.add(examAnswer.getUserAnswerIndex());
                            }
                            Log.e("questionIdList", questionIdList.toString() + "");
                            Log.e("testIdList", testIdList.toString() + "");
                            Log.e("trueAnswerIndexList", trueAnswerIndexList.toString() + "");
                            Log.e("userAnswerIndexList", userAnswerIndexList.toString() + "");
                            saveExamAnswers(questionIdList, testIdList, trueAnswerIndexList, userAnswerIndexList);
                        }
                    });
                }else {
                    // Per-question mode: every value below comes from the play screen's intent,
                    // with 0 as the default for the ints.
                    userService = APIClient.getInterface();

                    elementCurrentQuestionLists = (ArrayList) getIntent().getSerializableExtra("elementCurrentQuestionLists");
                    current = getIntent().getIntExtra("current", 0);
                    question_title = getIntent().getStringExtra("question_title");
                    user_selected_answer = getIntent().getStringExtra("user_selected_answer");
                    total_score = getIntent().getIntExtra("total_score", 0);
                    exercise_id = getIntent().getIntExtra("exercise_id", 0);
                    course_id = getIntent().getIntExtra("course_id", 0);
                    Log.e("TTYYPPEE",elementCurrentQuestionLists.get(current).getQuiz_type()+"total_score"+total_score);
                    initActivity();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Fills the heading as "<question title>:<result label>", the percentage, the total and the
     * count of right answers, then makes Continue save the score. For example, 3 right out of 4
     * sub-questions shows "75.00%"; a count of 0 shows "0%" without dividing.
     */
    private void initActivity() {
       try {

            TextView tvActivityPlayQuestionListHead = findViewById(R.id.tvActivityPlayQuestionListHead);
           TextView tvResultActivityTitle=findViewById(R.id.tvResultActivityTitle);
            TextView tvActivityQuizResultScore = findViewById(R.id.tvActivityQuizResultScore);
            TextView tvActivityQuizResultTotalQues = findViewById(R.id.tvActivityQuizResultTotalQues);
            TextView tvActivityQuizResultRightAns = findViewById(R.id.tvActivityQuizResultRightAns);

            tvActivityPlayQuestionListHead.setText(
                    question_title + ":" + getResources().getString(R.string.result));
            tvResultActivityTitle.setText(""+question_title);
            if (total_score > 0) {
                // The division uses floats so that it does not truncate; with an integer division,
                // 2 out of 3 would give 66 instead of 66.67.
                float scorePercent=total_score*100f/elementCurrentQuestionLists.size();
                Log.e("rrrrrr",""+scorePercent);
                tvActivityQuizResultScore.setText(String.format("%.2f", scorePercent)+"%");

            } else {
                tvActivityQuizResultScore.setText("0%");
            }

            tvActivityQuizResultTotalQues.setText(getResources().getString(R.string.total_question)+ ": " +
                    elementCurrentQuestionLists.size());
            tvActivityQuizResultRightAns.setText(getResources().getString(R.string.right_answers)+ ": " +
                    total_score);

            View llActivityPlayQuestionActivityContinue =
                    findViewById(R.id.llActivityPlayQuestionActivityContinue);
            llActivityPlayQuestionActivityContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveScoreAndBackToList();
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Works out the percentage again and rounds it to at most two decimals by formatting and
     * parsing it back. For example, 2 of 3 gives 66.666664, then "66.67", then 66.67f. A count of
     * 0 sends 0 without dividing.
     */
    private void saveScoreAndBackToList() {
        float score=0;
        if (total_score > 0) {
            score = total_score * 100f / elementCurrentQuestionLists.size();
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            score= Float.valueOf(decimalFormat.format(score));
        }
        Log.e("DVDVDVDV",""+score);
        saveScore(score);
    }

    /**
     * Sends the current question's id and the score as text with the token and the `student_id`
     * preference. On status > 0, it reopens the question list with `type` 1 so that the list
     * fetches the course again, and closes this screen. Otherwise it shows a three-second error
     * banner with the server's message.
     */
    private void saveScore(final float score) {
        Prograssbar.showCustomProgress(ActivityQuizResult.this);
        SharedPreferences prefs = getSharedPreferences("Qalam", 0);
        userService.save_question_result(AppHelper.getInstance().getToken(),prefs.getString("student_id",""),
                String.valueOf(elementCurrentQuestionLists.get(current).getQuestion_id()),String.valueOf(score))
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.hideCustomProgress();
                if (response.isSuccessful()) {
                    try {
                        String data = response.body().string();
                        Log.e("response...-- ", "-->" + data );
                        JSONObject jobj = new JSONObject(data);
                        int status=jobj.getInt("status");
                        if(status>0) {
                            Intent intent = new Intent(ActivityQuizResult.this, ActivityQuizQuestionList.class);
                            // Only the single current element is sent, under the key the list
                            // screen reads for its `type` 1 path.
                            intent.putExtra("elementCurrentQuestionLists", elementCurrentQuestionLists.get(current));
                            intent.putExtra("exercise_id", exercise_id);
                            intent.putExtra("type", 1);
                            intent.putExtra("course_id",course_id);
                            startActivity(intent);
                            finish();
                        }
                        else{
                            Sneaker.with((ViewGroup) ActivityQuizResult.this.findViewById(R.id.llSocialIconsLayout))
                                    .setTitle("Error!!") // Title of Sneaker
                                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                    .setMessage(jobj.getString("message")) // Message to be shown
                                    .setCornerRadius(10,5)
                                    .setDuration(3000) // Time to display sneaker, in milliseconds
                                    .sneakError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx reply shows a toast; a transport failure in `onFailure` only hides
                    // the progress dialog.
                    Toast.makeText(ActivityQuizResult.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();

            }
        });
    }
    /**
     * Sends the four lists as bracketed text, for example "[5, 6]", together with the student id
     * from `AppHelper` and the quiz type; no token is passed to this call. Any 2xx reply counts as
     * saved, whatever the body holds. It marks the answers saved and returns to `MainActivity`
     * with `FLAG_ACTIVITY_CLEAR_TOP`, which clears the activities above an existing `MainActivity`
     * in the task.
     */
    private void saveExamAnswers(List<Integer> questionIdList, List<Integer> testIdList, List<Integer> trueAnswerIndexList, List<Integer> userAnswerIndexList) {
        Prograssbar.showCustomProgress(this);
        // Needed because the exam branch of `onCreate` never sets `userService`.
        userService = APIClient.getInterface();
        userService.save_contest_answer_list(AppHelper.getInstance().getStudentId(), questionIdList.toString(), testIdList.toString(), trueAnswerIndexList.toString(), userAnswerIndexList.toString(),type)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Prograssbar.hideCustomProgress();
                        if (!response.isSuccessful()) {
                            Toast.makeText(ActivityQuizResult.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            isAnswerSaved = true;
                            Log.e("saveContestRes", response.body().string());
                            startActivity(
                                    new Intent(ActivityQuizResult.this, MainActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            );
                            finish();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Prograssbar.hideCustomProgress();
                        // On failure only the progress dialog is hidden and the error is logged,
                        // so `isAnswerSaved` stays false and back stays blocked.
                        Log.e("saveContestResError", "" + t.getLocalizedMessage());
                    }
                });
    }

    /**
     * `super.onBackPressed()` is not called, so the back key never leaves this screen. For "exam"
     * and "parent_question" before a successful save it shows a short toast; for other types, or
     * after saving, it does nothing.
     */
    @Override
    public void onBackPressed() {
        if((type.equals("exam") || type.equals("parent_question")) && !isAnswerSaved)
            Toast.makeText(this, "Fadlan Taabo Dhamaad (Finish)", Toast.LENGTH_SHORT).show();
    }
}
