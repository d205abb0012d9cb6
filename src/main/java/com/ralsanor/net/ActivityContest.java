/*
 * Runs one quiz screen in one of five modes, chosen by the "type" intent extra: contest, ramadan,
 * exam, parent_question and lesson_quiz. Each mode gets its questions in its own way: a single
 * question fetched from the server, a school check followed by a fetch, a national exam list, a
 * list of parent-made multiple-choice questions, or a list passed in the intent. bindQuestion or
 * bindMathQuestion then fills the shared answer views and attaches the continue handler. List
 * modes walk questionList through currentQuestionIndex, recording ExamAnswer entries and
 * correct/wrong tallies; showCustomAlert moves to the next question, and the last question opens
 * ActivityQuizResult. Single-question modes post the answer through saveAnswer, which opens
 * ActivityQuizCorrectWrongActivity, while ramadan mode also runs a countdown and losing
 * connectivity closes the screen.
 */
package com.ralsanor.net;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;

import com.google.gson.Gson;
import com.irozon.sneaker.Sneaker;
import com.ralsanor.Element.ElementContestQuestion;
import com.ralsanor.Element.ElementSchool;
import com.ralsanor.Element.ExamAnswer;
import com.ralsanor.Utils.MultiRowsRadioGroup;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.helper.NetworkChangeReceiver;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import katex.hourglass.in.mathlib.MathView;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves one quiz session. Retrofit delivers enqueue callbacks on the Android main
 * thread, so every field below is read and written on that thread only, by lifecycle methods,
 * click listeners, timers and network callbacks alike.
 */
public class ActivityContest extends AppCompatActivity {
    String question_title = "";
    /**
     * Questions for the list modes (exam, parent_question, lesson_quiz), indexed by
     * currentQuestionIndex. The contest and ramadan loaders bind their single question directly
     * and never add it here.
     */
    List<ElementContestQuestion> questionList = new ArrayList<>();
    /**
     * Question texts the user answered correctly. Its size becomes the "correct" extra for the
     * result screen, and entries come either from showCustomAlert or from the last-question branch
     * of a continue handler.
     */
    List<String> correctAnswers = new ArrayList<>();
    /**
     * Question texts the user answered wrongly, filled the same way as correctAnswers. Its size
     * becomes the "wrong" extra.
     */
    List<String> wrongAnswers = new ArrayList<>();
    /**
     * One ExamAnswer per answered question in the list modes, handed whole to ActivityQuizResult
     * as the parcelable list "examAnswer".
     */
    ArrayList<ExamAnswer> examAnswers = new ArrayList<>();
    TextView quizLabel;

    /**
     * Made visible when a request starts and hidden in that request's callback. Paths that return
     * without hiding it leave the spinner showing.
     */
    ProgressBar spinner;

    /**
     * Fetched again from APIClient before each request rather than once at creation.
     */
    UserService userService;
    /**
     * Set when the ramadan countdown expires, from whether any of the four buttons is checked.
     * Reset to false when the user presses continue in ramadan mode.
     */
    boolean isAnswered = false;
    /**
     * Zero-based position in questionList. Only the close button of showCustomAlert advances it,
     * so it starts at 0 for every list mode.
     */
    private int currentQuestionIndex = 0;

    // ramadan question timer
    private CountDownTimer timer;
    /**
     * Ramadan time limit in seconds, taken from the intent. stopTimer sets it back to 0 whenever
     * it cancels an existing timer.
     */
    private int duration = 0;
    /**
     * Schools offered for the ramadan contest. getRamadanSchools clears it before each fetch, and
     * showChooseSchoolAlert reads entries 0 and 1.
     */
    ArrayList<ElementSchool> schoolList = new ArrayList<>();

    /**
     * Mode string from the "type" extra. Nearly every branch in loading, binding, scoring and
     * navigation compares against it.
     */
    String question_purpose = "";
    /**
     * Set only in lesson_quiz mode, from "subjectName". It feeds the header and the "subject"
     * extra of the result screen.
     */
    String subject = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout holds both plain TextView/RadioButton views and MathView views for the same
        // slots. The two binders switch between them by visibility.
        setContentView(R.layout.activity_contest_design_two);

        // Must be looked up before any loader runs, since every loader shows it at once.
        spinner = findViewById(R.id.progressBar_cyclic);

        if(getIntent()!= null){
            // The mode picked here decides which loader runs. A value matching no branch leaves
            // the screen unbound, with no question and no continue handler.
            question_purpose = getIntent().getStringExtra("type");
            if(question_purpose.equals("contest")){
                getRandomQuestion();
            }else if(question_purpose.equals("ramadan")){
                // Cancels any timer left from earlier. On a fresh activity timer is still null, so
                // this does nothing.
                stopTimer();
                String duration_in_seconds = getIntent().getStringExtra("question_duration_in_seconds");


                // A missing or empty extra leaves duration at 0, and non-numeric text makes
                // parseInt throw NumberFormatException. For example "30" gives 30 seconds, which
                // becomes a 30000 ms countdown in bindQuestion.
                if (!TextUtils.isEmpty(duration_in_seconds)) {
                    duration = Integer.parseInt(duration_in_seconds);
                }
                // A ramadan question needs a school. checkSchool either stores the school id and
                // fetches the question, or first asks the user to pick a school.
                checkSchool();
            }else if(question_purpose.equals("exam")){
                String course_id = getIntent().getStringExtra("course_id");
                String exam_year_id = getIntent().getStringExtra("exam_year_id");
                // Both ids are passed to the API unchanged, as strings.
                getNationalExamQuestions(course_id,exam_year_id);
            }else if(question_purpose.equals("parent_question")){
                get_parent_generated_questions();
            }else if(question_purpose.equals("lesson_quiz")){
                // lesson_quiz gets its whole list through the intent, so no request is made. The
                // first question is bound at once, and an empty list would throw
                // IndexOutOfBoundsException at get(0).
                questionList = (ArrayList<ElementContestQuestion>) getIntent().getSerializableExtra("questionList");
                subject = getIntent().getStringExtra("subjectName");
                // Lesson questions always go through the text binder, whatever their quiz type,
                // both here and when showCustomAlert advances.
                bindQuestion(questionList.get(currentQuestionIndex));
            }
        }

    }

    @Override
    protected void onResume() {
        Log.e("onResume","onResume");
        // Registers on every resume and onPause unregisters on every pause, which keeps the
        // receiver balanced across the lifecycle.
        registerNetworkBroadcastForNougat();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i("onPause","onPause");
        // Cancelling here stops the ramadan countdown while the screen is hidden. onResume does
        // not create a new one.
        stopTimer();
        unregisterNetworkChanges();
        super.onPause();
    }

    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state right
     * away. Resuming while AppHelper reports no network therefore closes the screen at once.
     */
    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = AppHelper.getInstance().isNetworkAvailable(context);
            if (isConnected) {
                Log.d("Wifi state", "wifi has connected");
            } else {
                Log.d("Wifi state", "wifi not connected");
                // ActivityContest.this is needed because a bare this here would be the anonymous
                // receiver.
                ActivityContest.this.showOffline();
            }

        }
    };

    /**
     * Closes the screen with no message to the user. Any answer in progress is dropped.
     */
    private void showOffline() {
        finish();
    }

    private void registerNetworkBroadcastForNougat() {
        // Registered at runtime from onResume rather than declared statically, so it only receives
        // broadcasts while the screen is in front.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void unregisterNetworkChanges() {
        try {
            if (mNetworkReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered. Catching it lets an unmatched unregister pass without crashing the
                // pause.
                unregisterReceiver(mNetworkReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the contest question for the current student and binds the first entry of "result".
     * The continue handler then sends the answer through saveAnswer. With a null body, a missing
     * "result" key or a failed call, nothing is bound and the spinner stays visible.
     */
    private void getRandomQuestion() {
        spinner.setVisibility(View.VISIBLE);
        userService = APIClient.getInterface();
        Call<ResponseBody> repos = userService.get_contest_question(AppHelper.getInstance().getStudentId());

        repos.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = null;
                try
                {
                    if (response.body() != null)
                        jsonObject = new JSONObject(response.body().string());
                    boolean hasContest = false;
                    if (jsonObject != null)
                        hasContest = jsonObject.has("result");
                    if(hasContest) {
                        // Only element 0 is used. An empty array makes getJSONObject throw
                        // JSONException, which is caught and logged.
                        JSONObject contest = jsonObject.getJSONArray("result").getJSONObject(0);
                        // Gson maps the object's keys onto ElementContestQuestion's fields, so
                        // true_ans arrives as the server sent it, on the 1-to-4 scale used by
                        // contest scoring.
                        ElementContestQuestion contestQuestion = new Gson().fromJson(contest.toString(), ElementContestQuestion.class);
                        spinner.setVisibility(View.GONE);
                        bindQuestion(contestQuestion);

                    }
                }
                catch (JSONException | IOException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("get_contest_question",""+t.getLocalizedMessage());
            }
        });
    }

    /**
     * Same request shape as getRandomQuestion, but for ramadan. It is called only after a school
     * id is stored, from checkSchool or updateSchool. Because question_purpose is "ramadan",
     * bindQuestion starts the countdown as soon as the question is shown.
     */
    private void getRamadanQuestion() {
        spinner.setVisibility(View.VISIBLE);
        userService = APIClient.getInterface();
        Call<ResponseBody> repos = userService.get_ramadaan_question(AppHelper.getInstance().getStudentId());

        repos.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = null;
                // The spinner is hidden before parsing, so a response without "result" leaves an
                // empty screen with no spinner.
                spinner.setVisibility(View.GONE);
                try
                {
                    if (response.body() != null)
                        jsonObject = new JSONObject(response.body().string());
                    boolean hasContest = false;
                    if (jsonObject != null)
                        hasContest = jsonObject.has("result");
                    if (hasContest) {
                        JSONObject contest = jsonObject.getJSONArray("result").getJSONObject(0);
                        ElementContestQuestion ramadaanQuestion = new Gson().fromJson(contest.toString(), ElementContestQuestion.class);
                        bindQuestion(ramadaanQuestion);
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("get_contest_question",""+t.getLocalizedMessage());
            }
        });
    }

    /**
     * Loads the whole exam list for one course and year into questionList, then binds the first
     * question. Each result object is copied field by field, for example subquestion_id into
     * test_id and quiz_text into que_desc, because the server's key names differ from the model's.
     */
    private void getNationalExamQuestions(String couse_id,String exam_year_id) {
        spinner.setVisibility(View.VISIBLE);
        userService = APIClient.getInterface();
        Call<ResponseBody> repos = userService.get_national_exam(couse_id,exam_year_id);

        repos.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = null;

                try
                {
                    if (response.body() != null)
                        jsonObject = new JSONObject(response.body().string());
                    boolean hasContest = false;
                    if (jsonObject != null)
                        hasContest = jsonObject.has("result");
                    if (hasContest) {

                        spinner.setVisibility(View.GONE);
                        // The server reports "no questions" with an empty string in "result"
                        // instead of an array. getString returns the text form of either, so this
                        // check must come before getJSONArray, which would throw on the string.
                        // For example {"result": ""} shows "No questions found" and hides the
                        // continue button.
                        if(jsonObject.getString("result").equals("")){
                            TextView tvActivityPlayQuestionTitle= findViewById(R.id.tvActivityPlayQuestionTitle);
                            LinearLayout llActivityPlayQuestionActivityContinue = findViewById(R.id.llActivityPlayQuestionActivityContinue);
                            tvActivityPlayQuestionTitle.setText("No questions found");
                            llActivityPlayQuestionActivityContinue.setVisibility(View.GONE);
                            return;
                        }
                        JSONArray contest = jsonObject.getJSONArray("result");

                        for(int i=0;i<contest.length();i++){
                            JSONObject jbSub = contest.getJSONObject(i);

                            ElementContestQuestion question = new ElementContestQuestion();

                            // Ids arrive as strings and are parsed here. A non-numeric id throws
                            // NumberFormatException, which is not among the caught exception
                            // types.
                            question.setTest_id(Integer.parseInt(jbSub.getString("subquestion_id")));
                            question.setQue_id(Integer.parseInt(jbSub.getString("question_id")));
                            question.setSub_name(jbSub.getString("courseName"));
                            question.setQue_desc(jbSub.getString("quiz_text"));
                            question.setAns1(jbSub.getString("answer1"));
                            question.setAns2(jbSub.getString("answer2"));
                            question.setAns3(jbSub.getString("answer3"));
                            question.setAns4(jbSub.getString("answer4"));
                            question.setRight_ans(jbSub.getString("right_answer"));
                            question.setQuiz_type(jbSub.getString("quiz_type"));
                            question.setIs_national_exam(jbSub.getString("is_national_exam"));
                            // The exam carries its right answer as text, so its index is found from it.
                            question.setTrue_ans(getTheIndexOfTheCorrectAnswer(question));

                            questionList.add(question);

                        }
                       // The first question's quiz_type picks the binder: "general" uses the plain
                       // text views, and any other value renders with MathView. Later questions
                       // are chosen the same way in showCustomAlert.
                       if(questionList.get(currentQuestionIndex).getQuiz_type().equals("general")){
                           bindQuestion(questionList.get(currentQuestionIndex));
                       }else{
                           bindMathQuestion();
                       }

                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("get_contest_question",""+t.getLocalizedMessage());
            }
        });
    }

    /**
     * Loads the questions a parent created for this student. Only complete multiple-choice entries
     * are kept, and the first one is bound. Right answers arrive only as text, so their index is
     * worked out when the user answers.
     */
    private void get_parent_generated_questions() {
        spinner.setVisibility(View.VISIBLE);
        userService = APIClient.getInterface();
        Call<ResponseBody> repos = userService.get_parent_generated_questions(AppHelper.getInstance().getStudentId());

        repos.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject = null;

                try
                {
                    spinner.setVisibility(View.GONE);
                    // The body is read into a string once so it can be logged and then parsed.
                    // Reading response.body() a second time would give nothing.
                    String result = response.body() != null ? response.body().string() : "";
                    Log.e("get_parent_generated", result);
                    if (response.body() != null)
                        jsonObject = new JSONObject(result);

                    // Both a null body and an empty "result" string end in the "No questions
                    // found" state. A missing "result" key throws JSONException from getString and
                    // is only logged.
                    if(jsonObject == null || jsonObject.getString("result").equals("")){
                        TextView tvActivityPlayQuestionTitle= findViewById(R.id.tvActivityPlayQuestionTitle);
                        LinearLayout llActivityPlayQuestionActivityContinue = findViewById(R.id.llActivityPlayQuestionActivityContinue);
                        tvActivityPlayQuestionTitle.setText("No questions found");
                        llActivityPlayQuestionActivityContinue.setVisibility(View.GONE);
                        spinner.setVisibility(View.GONE);
                        return;

                    }
                    JSONArray contest = jsonObject.getJSONArray("result");

                    for(int i=0;i<contest.length();i++){
                        JSONObject jbSub = contest.getJSONObject(i);
                        // Only "MCQS" entries are used, and every other questionType is skipped.
                        if(jbSub.getString("questionType").equals("MCQS")){
                            ElementContestQuestion question = new ElementContestQuestion();
                            // The same Question_id fills both test_id and que_id, so saveAnswer
                            // and ExamAnswer carry two equal ids for these questions.
                            question.setTest_id(Integer.parseInt(jbSub.getString("Question_id")));
                            question.setQue_id(Integer.parseInt(jbSub.getString("Question_id")));
                            question.setSub_name(jbSub.getString("subject"));
                            question.setQue_desc(jbSub.getString("question"));
                            question.setAns1(jbSub.getString("option1"));
                            question.setAns2(jbSub.getString("option2"));
                            question.setAns3(jbSub.getString("option3"));
                            question.setAns4(jbSub.getString("option4"));
                            // The right answer is kept as text only and true_ans is not set. The
                            // continue handler in bindQuestion computes the index from this text.
                            question.setRight_ans(jbSub.getString("true_answer"));
                            question.setQuiz_type(jbSub.getString("questionType"));

                            // An entry missing any of its four options is dropped. For example, an
                            // MCQS question whose option4 is "" never reaches questionList.
                            if(!TextUtils.isEmpty(question.getAns1()) && !TextUtils.isEmpty(question.getAns2()) && !TextUtils.isEmpty(question.getAns3()) && !TextUtils.isEmpty(question.getAns4()) ){
                                questionList.add(question);
                            }

                        }

                    }

                    // Reached when every entry was either not MCQS or incomplete.
                    if(questionList.size() == 0){
                        TextView tvActivityPlayQuestionTitle= findViewById(R.id.tvActivityPlayQuestionTitle);
                        LinearLayout llActivityPlayQuestionActivityContinue = findViewById(R.id.llActivityPlayQuestionActivityContinue);
                        tvActivityPlayQuestionTitle.setText("No questions found");
                        llActivityPlayQuestionActivityContinue.setVisibility(View.GONE);
                        spinner.setVisibility(View.GONE);
                        return;
                    }
                    String type= questionList.get(currentQuestionIndex).getQuiz_type();

                        // Every question kept above has quiz type "MCQS", so this check always
                        // picks bindQuestion for this loader.
                        if(type.equals("general") || type.equals("MCQS")){
                            bindQuestion(questionList.get(currentQuestionIndex));
                        }else{
                            bindMathQuestion();
                        }


                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The user sees no message. The spinner is hidden and the screen stays empty.
                spinner.setVisibility(View.GONE);
                Log.e("get_contest_question",""+t.getLocalizedMessage());
            }
        });
    }

    /**
     * Shows `question` in the plain text views and installs a new continue listener bound to that
     * question, replacing the previous one. It is called once for each question shown. In ramadan
     * mode it also creates or replaces the countdown that submits or abandons the answer when time
     * runs out.
     */
    private void bindQuestion(ElementContestQuestion question) {
        TextView tvCountDown = findViewById(R.id.countdown_textview);
        TextView quiz_list_title = findViewById(R.id.tvActivityPlayQuestionListHead);
        TextView total_questions = findViewById(R.id.tvActivityPlayQuestionTotalQuestions);
        TextView title = findViewById(R.id.tvActivityPlayQuestionTitle);
        ImageView quizImage = findViewById(R.id.ivPlayQuizQuestion);

        // Question images are never shown by this binder.
        quizImage.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        // A math question before this one leaves its math views shown.
        for (int mathView : new int[]{R.id.mvActivityPlayQuestionTitle, R.id.mvBtn1, R.id.mvBtn2, R.id.mvBtn3, R.id.mvBtn4}) {
            findViewById(mathView).setVisibility(View.GONE);
        }

        // getCheckedRadioButtonId on this group returns -1 while no button is checked, which the
        // continue handler relies on.
        MultiRowsRadioGroup listOfAnswers = findViewById(R.id.rgActivityPlayQuestionList);
        RadioButton rbBtn1 = findViewById(R.id.rbBtn1);
        RadioButton rbBtn2 = findViewById(R.id.rbBtn2);
        RadioButton rbBtn3 = findViewById(R.id.rbBtn3);
        RadioButton rbBtn4 = findViewById(R.id.rbBtn4);
        if(question_purpose.equals("exam")){
            total_questions.setVisibility(View.VISIBLE);
            quiz_list_title.setText("National Exam Questions For Subject "+ questionList.get(currentQuestionIndex).getSub_name());
            // The counter shows the zero-based index, so the first of 10 questions reads "0/10"
            // and the last reads "9/10".
            total_questions.setText(""+ currentQuestionIndex + "/" +questionList.size()) ;
        }else if(question_purpose.equals("ramadan")){
            quiz_list_title.setText("Tartan Aqooneed");
            tvCountDown.setVisibility(View.VISIBLE);
            // The first ramadan bind creates the timer, and later binds go to the else branch,
            // which cancels the old timer and builds a new one. Both count down `duration` seconds
            // with one-second ticks. For example, with duration 20 the label shows the whole
            // seconds left, rounded down, until onFinish writes "0".
            if(timer == null){
                timer = new CountDownTimer(duration*1000L, 1000L) {
                    public void onTick(long millisUntilFinished) {
                        tvCountDown.setText(millisUntilFinished / 1000 + "");
                    }

                    public void onFinish() {
                        tvCountDown.setText("0");
                        if(question_purpose.equals("ramadan")){
                            // Expiry treats any checked button as an answer even if continue was
                            // never pressed. That answer is then submitted on its own.
                            isAnswered = rbBtn1.isChecked() || rbBtn2.isChecked() || rbBtn3.isChecked() || rbBtn4.isChecked();

                            if(!isAnswered){
                                stopTimer();

                                // With no answer at expiry the user is returned to MainActivity
                                // and this screen finishes, so the question counts as unanswered.
                                // No request is sent.
                                Intent ramadanIntent = new Intent(ActivityContest.this, MainActivity.class);
                                ramadanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                ramadanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(ramadanIntent);
                                finish();
                            }
                            else{
                                // Cancels the finished timer and resets duration before saving.
                                stopTimer();

                                int selectedId = listOfAnswers.getCheckedRadioButtonId();
                                int trueAnswerIndex= question.getTrue_ans();
                                // The ramadan branch of getTheCorrectAnswer reads true_ans on the
                                // 1-to-4 scale.
                                String correctAnswer = getTheCorrectAnswer(trueAnswerIndex, question);

                                String selectedAnswer  = "";

                                // Stays -1 only if the checked id matches none of the four
                                // buttons.
                                int userAnswerIndex = -1;

                                if(selectedId == rbBtn1.getId()) {
                                    selectedAnswer = question.getAns1();
                                    userAnswerIndex = -1;
                                    // The mode is always ramadan inside this handler, so the
                                    // chosen index is 1 to 4, the same scale as true_ans for
                                    // ramadan questions.
                                    if(question_purpose.equals("ramadan") || question_purpose.equals("contest"))
                                        userAnswerIndex = 1;
                                } else if(selectedId == rbBtn2.getId()) {
                                    selectedAnswer = question.getAns2();
                                    userAnswerIndex = -1;
                                    if(question_purpose.equals("ramadan") || question_purpose.equals("contest"))
                                        userAnswerIndex = 2;
                                }else if(selectedId == rbBtn3.getId()) {
                                    selectedAnswer = question.getAns3();
                                    userAnswerIndex = -1;
                                    if(question_purpose.equals("ramadan") || question_purpose.equals("contest"))
                                        userAnswerIndex = 3;
                                }
                                else if(selectedId == rbBtn4.getId()) {
                                    selectedAnswer = question.getAns4();
                                    userAnswerIndex = -1;
                                    if(question_purpose.equals("ramadan") || question_purpose.equals("contest"))
                                        userAnswerIndex = 4;
                                }

                                // saveAnswer posts the answer and then moves to the feedback
                                // screen, so the expired question is scored like a normal
                                // submission.
                                saveAnswer(question, userAnswerIndex, correctAnswer, selectedAnswer);
                            }
                        }
                    }
                }.start();
            }else{
                // Cancels the running countdown before building a new one, so two timers never
                // fire for this screen.
                stopTimer();
                timer = new CountDownTimer(duration*1000L, 1000L) {
                    public void onTick(long millisUntilFinished) {
                        tvCountDown.setText(millisUntilFinished / 1000 + "");
                    }

                    public void onFinish() {
                        tvCountDown.setText("0");
                        if(question_purpose.equals("ramadan")){
                            isAnswered = rbBtn1.isChecked() || rbBtn2.isChecked() || rbBtn3.isChecked() || rbBtn4.isChecked();

                            if(!isAnswered){
                                stopTimer();

                                // Unlike the first timer's handler, this path shows a short toast
                                // before returning to MainActivity.
                                Toast.makeText(ActivityContest.this, "Waqtiga Ayaa kaa dhacay", Toast.LENGTH_SHORT).show();
                                Intent ramadanIntent = new Intent(ActivityContest.this, MainActivity.class);
                                ramadanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                ramadanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(ramadanIntent);
                                finish();
                            }else{
                                // The timer has already finished at this point, so no cancel is
                                // needed before the answer is read and submitted.
                                int selectedId = listOfAnswers.getCheckedRadioButtonId();
                                int trueAnswerIndex= question.getTrue_ans();
                                String correctAnswer = getTheCorrectAnswer(trueAnswerIndex, question);

                                String selectedAnswer  = "";

                                int userAnswerIndex = -1;

                                if(selectedId == rbBtn1.getId()) {
                                    selectedAnswer = question.getAns1();
                                    userAnswerIndex = -1;
                                    if(question_purpose.equals("ramadan") || question_purpose.equals("contest"))
                                        userAnswerIndex = 1;
                                } else if(selectedId == rbBtn2.getId()) {
                                    selectedAnswer = question.getAns2();
                                    userAnswerIndex = -1;
                                    if(question_purpose.equals("ramadan") || question_purpose.equals("contest"))
                                        userAnswerIndex = 2;
                                }else if(selectedId == rbBtn3.getId()) {
                                    selectedAnswer = question.getAns3();
                                    userAnswerIndex = -1;
                                    if(question_purpose.equals("ramadan") || question_purpose.equals("contest"))
                                        userAnswerIndex = 3;
                                }
                                else if(selectedId == rbBtn4.getId()) {
                                    selectedAnswer = question.getAns4();
                                    userAnswerIndex = -1;
                                    if(question_purpose.equals("ramadan") || question_purpose.equals("contest"))
                                        userAnswerIndex = 4;
                                }
                                saveAnswer(question, userAnswerIndex, correctAnswer, selectedAnswer);

                            }

                        }

                    }
                }.start();

            }
        }
        else if(question_purpose.equals("parent_question")){
            // Same counter format as exam mode: a zero-based index over the list size.
            total_questions.setVisibility(View.VISIBLE);
            quiz_list_title.setText("Questions For Subject "+ questionList.get(currentQuestionIndex).getSub_name());
            total_questions.setText(""+ currentQuestionIndex + "/" +questionList.size()) ;
        }else if(question_purpose.equals("lesson_quiz")){
            // Lesson mode uses the subject from the intent rather than the question's own
            // sub_name.
            quiz_list_title.setText("Questions For Subject "+ subject);
            total_questions.setText(""+ currentQuestionIndex + "/" +questionList.size()) ;
        }
        else{
            // Contest mode falls through to here. It is a single question, so the counter is
            // hidden.
            quiz_list_title.setText("Tijaabi Aqoontaada");
            total_questions.setVisibility(View.GONE);
        }


        // Plain TextView, so any math markup in the question shows as raw text here.
        title.setText(question.getQue_desc());
        // Each option button is shown only when isValidAnswer accepts its text. A question can
        // therefore show fewer than four choices, and a hidden button cannot be checked.
        if(isValidAnswer(question.getAns1())){
            rbBtn1.setText(question.getAns1());
            rbBtn1.setVisibility(View.VISIBLE);
        }else{
            rbBtn1.setVisibility(View.GONE);
        }
        if(isValidAnswer(question.getAns2())){
            rbBtn2.setText(question.getAns2());
            rbBtn2.setVisibility(View.VISIBLE);
        }else{
            rbBtn2.setVisibility(View.GONE);
        }
        if(isValidAnswer(question.getAns3())){
            rbBtn3.setText(question.getAns3());
            rbBtn3.setVisibility(View.VISIBLE);
        }else{
            rbBtn3.setVisibility(View.GONE);
        }
        if(isValidAnswer(question.getAns4())){
            rbBtn4.setText(question.getAns4());
            rbBtn4.setVisibility(View.VISIBLE);
        }else{
            rbBtn4.setVisibility(View.GONE);
        }

        LinearLayout llActivityPlayQuestionActivityContinue = findViewById(R.id.llActivityPlayQuestionActivityContinue);


        // The lambda captures this call's `question`, and each bind installs a fresh listener. The
        // handler always scores the question currently on screen.
        llActivityPlayQuestionActivityContinue.setOnClickListener(v -> {
            int selectedId = listOfAnswers.getCheckedRadioButtonId();
            // -1 means no option is checked. A Sneaker error banner shows for 2000 ms and nothing
            // is scored.
            if(selectedId == -1){
                Sneaker mySneaker = null;
                mySneaker = Sneaker.with(ActivityContest.this)
                        .setTitle("Error!!")
                        .setMessage(getResources().getString(R.string.select_any_option), R.color.colorWhite)
                        .setDuration(2000) // Time duration to show
                        .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setCornerRadius(10, 5);
                mySneaker.sneak(R.color.error);

                return;
            }

            int trueAnswerIndex= question.getTrue_ans();
            if(question_purpose.equals("parent_question")){
                // Parent questions carry only the right answer text, so its zero-based index is
                // found here, for example 1 when option2 matches true_answer.
                trueAnswerIndex = getTheIndexOfTheCorrectAnswer(question);
            }
            String correctAnswer = getTheCorrectAnswer(trueAnswerIndex, question);

            String selectedAnswer  = "";

            int userAnswerIndex = -1;

            // The index scale follows the mode: exam and parent_question number options 0 to 3,
            // while ramadan, contest and lesson_quiz number them 1 to 4. This matches how
            // trueAnswerIndex is read in each mode. For example, picking the second option in exam
            // mode gives 1, which equals the index getTheIndexOfTheCorrectAnswer returned when
            // answer2 matched right_answer.
            if(selectedId == rbBtn1.getId()) {
                selectedAnswer = question.getAns1();
                if(!question_purpose.equals("ramadan") && !question_purpose.equals("contest") && !question_purpose.equals("lesson_quiz"))
                    userAnswerIndex = 0;
                else
                    userAnswerIndex = 1;
            }else if(selectedId == rbBtn2.getId()) {
                selectedAnswer = question.getAns2();
                if(!question_purpose.equals("ramadan") && !question_purpose.equals("contest") && !question_purpose.equals("lesson_quiz"))
                    userAnswerIndex = 1;
                else
                    userAnswerIndex = 2;
            }else if(selectedId == rbBtn3.getId()) {
                selectedAnswer = question.getAns3();
                if(!question_purpose.equals("ramadan") && !question_purpose.equals("contest") && !question_purpose.equals("lesson_quiz"))
                    userAnswerIndex = 2;
                else
                    userAnswerIndex = 3;
            } else if(selectedId == rbBtn4.getId()) {
                selectedAnswer = question.getAns4();
                if(!question_purpose.equals("ramadan") && !question_purpose.equals("contest") && !question_purpose.equals("lesson_quiz"))
                    userAnswerIndex = 3;
                else
                    userAnswerIndex = 4;
            }

            Log.e("userAnswerIndex",""+userAnswerIndex);
            Log.e("userAnswer",selectedAnswer);
            Log.e("trueAnswerIndex",""+trueAnswerIndex);
            Log.e("correctAnswer",correctAnswer);

            // Cancelling before submission keeps the countdown's onFinish from submitting the same
            // question a second time.
            if(question_purpose.equals("ramadan")){
                stopTimer();
                isAnswered = false;
            }
            // The list modes record the answer locally. They then either finish with the result
            // screen or show the feedback dialog, and the server is never contacted.
            if(question_purpose.equals("exam") || question_purpose.equals("parent_question") || question_purpose.equals("lesson_quiz")){
                // The same four buttons are reused for the next question, so the selection is
                // cleared before it is bound.
                listOfAnswers.clearCheck();


                // Arguments are, in order: true index, correct text, question text, user index,
                // user's text, question id and test id. Both indices are on this mode's scale.
                ExamAnswer examAnswer = new ExamAnswer(
                    trueAnswerIndex,
                    correctAnswer,
                    question.getQue_desc(),
                    userAnswerIndex,
                    selectedAnswer,
                    question.getQue_id(),
                    question.getTest_id()

                );

                examAnswers.add(examAnswer);
                // On the last question (index size-1), count its answer and go to the result screen
                // instead of the feedback dialog. For example, with 10 questions that happens at index 9.
                if(currentQuestionIndex == questionList.size()-1){
                    (trueAnswerIndex == userAnswerIndex ? correctAnswers : wrongAnswers).add(question.getQue_desc());
                    Intent intent = new Intent(this, ActivityQuizResult.class);
                    if(question_purpose.equals("exam"))
                        intent.putExtra("quiz_type","exam");
                    else if(question_purpose.equals("parent_question"))
                        intent.putExtra("quiz_type","parent_question");
                    else if(question_purpose.equals("lesson_quiz"))
                        intent.putExtra("quiz_type","lesson_quiz");

                    // ActivityQuizResult receives totals and the full answer list. For example, 10
                    // questions with 7 right send total 10, correct 7 and wrong 3.
                    intent.putExtra("total", questionList.size());
                    intent.putExtra("correct", correctAnswers.size());
                    intent.putExtra("wrong", wrongAnswers.size());
                    if(question_purpose.equals("lesson_quiz"))
                        intent.putExtra("subject", subject);
                    else
                        intent.putExtra("subject", questionList.get(currentQuestionIndex).getSub_name());

                    intent.putParcelableArrayListExtra("examAnswer", examAnswers);
                    startActivity(intent);
                    finish();
                    return;
                }
                // For questions before the last one, the dialog records the tally and advances
                // currentQuestionIndex when closed.
                showCustomAlert(trueAnswerIndex == userAnswerIndex);


            }else{
                // Contest and ramadan answers go to the server, and the screen is replaced by the
                // feedback screen.
                saveAnswer(question, userAnswerIndex, correctAnswer, selectedAnswer);
            }

        });

    }

    /**
     * Renders questionList at currentQuestionIndex with MathView views. It reads the list rather
     * than taking a parameter, so it only serves list modes. Each radio button sits beside a
     * MathView that shows its option, and the buttons keep empty labels. Everything is wrapped in
     * a catch-all, so any exception is logged and leaves the screen as far as it got.
     */
    private void bindMathQuestion() {
        try {
            TextView quiz_list_title = findViewById(R.id.tvActivityPlayQuestionListHead);
            TextView total_questions = findViewById(R.id.tvActivityPlayQuestionTotalQuestions);
            MathView title = findViewById(R.id.mvActivityPlayQuestionTitle);
            title.setVisibility(View.VISIBLE);
            // The plain title is hidden while the math title is shown. bindQuestion reverses this
            // for text questions.
            findViewById(R.id.tvActivityPlayQuestionTitle).setVisibility(View.GONE);
            ImageView quizImage = findViewById(R.id.ivPlayQuizQuestion);
            MultiRowsRadioGroup listOfAnswers = findViewById(R.id.rgActivityPlayQuestionList);

            RadioButton rbBtn1 = findViewById(R.id.rbBtn1);
            RadioButton rbBtn2 = findViewById(R.id.rbBtn2);
            RadioButton rbBtn3 = findViewById(R.id.rbBtn3);
            RadioButton rbBtn4 = findViewById(R.id.rbBtn4);


            MathView mvBtn1 = findViewById(R.id.mvBtn1);
            MathView mvBtn2 = findViewById(R.id.mvBtn2);
            MathView mvBtn3 = findViewById(R.id.mvBtn3);
            MathView mvBtn4 = findViewById(R.id.mvBtn4);

            // All buttons start hidden and blank. The delayed timer below reveals only those whose
            // option text is valid.
            rbBtn1.setVisibility(View.GONE);
            rbBtn2.setVisibility(View.GONE);
            rbBtn3.setVisibility(View.GONE);
            rbBtn4.setVisibility(View.GONE);
            rbBtn1.setText("");
            rbBtn2.setText("");
            rbBtn3.setText("");
            rbBtn4.setText("");

            mvBtn1.setVisibility(View.GONE);
            mvBtn2.setVisibility(View.GONE);
            mvBtn3.setVisibility(View.GONE);
            mvBtn4.setVisibility(View.GONE);

            if(question_purpose.equals("exam")){
                quiz_list_title.setText("National Exam Questions For Subject "+ questionList.get(currentQuestionIndex).getSub_name());

            }else if(question_purpose.equals("ramadan")){
                quiz_list_title.setText("Tartan Aqooneed");
            }else{
                quiz_list_title.setText("Tijaabi Aqoontaada");
            }
            // Zero-based counter, so the first question shows 0 over the list size.
            total_questions.setText(""+ currentQuestionIndex + "/" +questionList.size()) ;

            // Prefixing "" turns a null description into the text "null" instead of passing null
            // to the view.
            title.setDisplayText(""+questionList.get(currentQuestionIndex).getQue_desc());
            quizImage.setVisibility(View.GONE);

            if(isValidAnswer(questionList.get(currentQuestionIndex).getAns1())){
                mvBtn1.setDisplayText(""+questionList.get(currentQuestionIndex).getAns1());
                mvBtn1.setVisibility(View.VISIBLE);
            }else{
                // The button is already hidden above, so only the MathView needs hiding here.
                rbBtn1.setVisibility(View.GONE);
                mvBtn1.setVisibility(View.GONE);
            }
            if(isValidAnswer(questionList.get(currentQuestionIndex).getAns2())){
                mvBtn2.setDisplayText(""+questionList.get(currentQuestionIndex).getAns2());
                mvBtn2.setVisibility(View.VISIBLE);
            }else{
                rbBtn2.setVisibility(View.GONE);
                mvBtn2.setVisibility(View.GONE);
            }
            if(isValidAnswer(questionList.get(currentQuestionIndex).getAns3())){
                mvBtn3.setDisplayText(""+questionList.get(currentQuestionIndex).getAns3());
                mvBtn3.setVisibility(View.VISIBLE);
            }else{
                rbBtn3.setVisibility(View.GONE);
                mvBtn3.setVisibility(View.GONE);
            }
            if(isValidAnswer(questionList.get(currentQuestionIndex).getAns4())){
                mvBtn4.setDisplayText(""+questionList.get(currentQuestionIndex).getAns4());
                mvBtn4.setVisibility(View.VISIBLE);
            }else{
                rbBtn4.setVisibility(View.GONE);
                mvBtn4.setVisibility(View.GONE);
            }


            try {
                // show the radio buttons once the math views have had time to render
                new CountDownTimer(1500, 1500) {
                    public void onTick(long millisUntilFinished) {
                    }

                    // This runs 1.5 s after binding and reads currentQuestionIndex at that moment,
                    // not at bind time.
                    public void onFinish() {
                        if(isValidAnswer(questionList.get(currentQuestionIndex).getAns1())){
                            rbBtn1.setVisibility(View.VISIBLE);
                        }else{
                            rbBtn1.setVisibility(View.GONE);
                            mvBtn1.setVisibility(View.GONE);
                        }
                        if(isValidAnswer(questionList.get(currentQuestionIndex).getAns2())){
                            rbBtn2.setVisibility(View.VISIBLE);
                        }else{
                            rbBtn2.setVisibility(View.GONE);
                            mvBtn2.setVisibility(View.GONE);
                        }
                        if(isValidAnswer(questionList.get(currentQuestionIndex).getAns3())){
                            rbBtn3.setVisibility(View.VISIBLE);
                        }else{
                            rbBtn3.setVisibility(View.GONE);
                            mvBtn3.setVisibility(View.GONE);
                        }
                        if(isValidAnswer(questionList.get(currentQuestionIndex).getAns4())){
                            rbBtn4.setVisibility(View.VISIBLE);
                        }else{
                            rbBtn4.setVisibility(View.GONE);
                            mvBtn4.setVisibility(View.GONE);
                        }
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            LinearLayout llActivityPlayQuestionActivityContinue = findViewById(R.id.llActivityPlayQuestionActivityContinue);

            // Here every mode uses a zero-based option index 0 to 3, matching the true_ans that
            // getNationalExamQuestions sets through getTheIndexOfTheCorrectAnswer.
            llActivityPlayQuestionActivityContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Sneaker mySneaker = null;
                    int selectedId = listOfAnswers.getCheckedRadioButtonId();
                    if (selectedId == -1) {
                        mySneaker = Sneaker.with(ActivityContest.this)
                                .setTitle("Error!!")
                                .setMessage(getResources().getString(R.string.select_any_option), R.color.colorWhite)
                                .setDuration(2000) // Time duration to show
                                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                .setCornerRadius(10, 5);
                        mySneaker.sneak(R.color.error);

                        return;
                    }
                    // Read from the list at click time, so it always refers to the question
                    // currently shown.
                    int trueAnswerIndex = questionList.get(currentQuestionIndex).getTrue_ans();
                    String correctAnswer = "";

                    String selectedAnswer = "";
                    int userAnswerIndex = -1;

                    // correctAnswer is filled only when the pick is right. A wrong pick leaves it
                    // "", and that empty text is what the ExamAnswer records.
                    if (listOfAnswers.getCheckedRadioButtonId() == rbBtn1.getId()) {
                        selectedAnswer = questionList.get(currentQuestionIndex).getAns1();
                        userAnswerIndex = 0;

                        if (trueAnswerIndex == userAnswerIndex)
                            correctAnswer = questionList.get(currentQuestionIndex).getAns1();
                    } else if (listOfAnswers.getCheckedRadioButtonId() == rbBtn2.getId()) {
                        selectedAnswer = questionList.get(currentQuestionIndex).getAns2();
                        userAnswerIndex = 1;

                        if (trueAnswerIndex == userAnswerIndex)
                            correctAnswer = questionList.get(currentQuestionIndex).getAns2();
                    } else if (listOfAnswers.getCheckedRadioButtonId() == rbBtn3.getId()) {
                        selectedAnswer = questionList.get(currentQuestionIndex).getAns3();
                        userAnswerIndex = 2;
                        if (trueAnswerIndex == userAnswerIndex)
                            correctAnswer = questionList.get(currentQuestionIndex).getAns3();
                    } else if (listOfAnswers.getCheckedRadioButtonId() == rbBtn4.getId()) {
                        selectedAnswer = questionList.get(currentQuestionIndex).getAns4();
                        userAnswerIndex = 3;
                        if (trueAnswerIndex == userAnswerIndex)
                            correctAnswer = questionList.get(currentQuestionIndex).getAns4();
                    }

                    // Exam mode records answers locally, like bindQuestion's list branch. The
                    // other modes go to saveAnswer.
                    if (question_purpose.equals("exam")) {

                        ElementContestQuestion question = questionList.get(currentQuestionIndex);
                        // Last question (index size-1): tally it, record it, then open the result
                        // screen. Here the record and tally come before the clearCheck seen on the
                        // other path.
                        if(currentQuestionIndex == questionList.size()-1){
                            (trueAnswerIndex == userAnswerIndex ? correctAnswers : wrongAnswers).add(question.getQue_desc());
                            examAnswers.add(new ExamAnswer(question.getTrue_ans(), correctAnswer, question.getQue_desc(), userAnswerIndex, selectedAnswer, question.getQue_id(), question.getTest_id()));
                            Intent intent = new Intent(ActivityContest.this, ActivityQuizResult.class);

                            intent.putExtra("quiz_type","exam");

                            intent.putExtra("total", questionList.size());
                            intent.putExtra("correct", correctAnswers.size());
                            intent.putExtra("wrong", wrongAnswers.size());
                            intent.putExtra("subject", question.getSub_name());

                            intent.putParcelableArrayListExtra("examAnswer", examAnswers);
                            startActivity(intent);
                            finish();
                            return;
                        }


                        // Clears the selection so the next question starts with nothing checked.
                        listOfAnswers.clearCheck();
                        ExamAnswer examAnswer = new ExamAnswer(question.getTrue_ans(), correctAnswer, question.getQue_desc(), userAnswerIndex, selectedAnswer, question.getQue_id(), question.getTest_id());

                        examAnswers.add(examAnswer);

                        // The dialog adds this question to correctAnswers or wrongAnswers and
                        // moves to the next one when closed.
                        showCustomAlert(trueAnswerIndex == userAnswerIndex);

                    } else {
                        // Non-exam math questions are posted to the server and the screen moves to
                        // the feedback screen.
                        saveAnswer(questionList.get(currentQuestionIndex), userAnswerIndex, correctAnswer, selectedAnswer);
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();

        }

    }

    /**
     * Rejects null, "" and the literal text "null". Android's JSONObject.getString returns that
     * text for a JSON null, so such options count as absent.
     */
    private Boolean isValidAnswer(String answer){
        if(TextUtils.isEmpty(answer) || answer.equals("null")){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Posts student id, question id, test id, the question's stored true_ans, the user's index and
     * the school id. The user index arrives already on the mode's scale. Any response, including
     * an HTTP error, opens ActivityQuizCorrectWrongActivity and finishes this screen. A failed
     * call only hides the spinner, so the user stays on the question.
     */
    private void saveAnswer(ElementContestQuestion question, final int userAnswerIndex, final String correctAnswer, final String selectedAnswer) {
        spinner.setVisibility(View.VISIBLE);
        userService = APIClient.getInterface();
        Call<ResponseBody> repos = userService.save_contest_answer(
                AppHelper.getInstance().getStudentId(),
                String.valueOf(question.getQue_id()),
                String.valueOf(question.getTest_id()),
                String.valueOf(question.getTrue_ans()),
                String.valueOf(userAnswerIndex),
                AppHelper.getInstance().getSchoolID()
        );

        repos.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // response.isSuccessful() is not checked, so a server error still moves on to the
                // feedback screen.
                spinner.setVisibility(View.GONE);

                Intent intent = new Intent(ActivityContest.this, ActivityQuizCorrectWrongActivity.class);
                // The feedback screen always receives type "contest", whichever mode submitted.
                intent.putExtra("type","contest");
                intent.putExtra("question",question.getQue_desc());
                intent.putExtra("userAnswerIndex",userAnswerIndex);
                // The stored true_ans is sent, not the trueAnswerIndex computed by the caller.
                intent.putExtra("trueAnswer",question.getTrue_ans());
                intent.putExtra("userSelectedAnswer",selectedAnswer);
                intent.putExtra("correctAnswer",correctAnswer);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                spinner.setVisibility(View.GONE);
                Log.e("saveContestResError",""+t.getLocalizedMessage());
            }
        });
    }



   /**
    * Ramadan, contest and lesson_quiz questions number their options 1 to 4; every other mode numbers
    * them 0 to 3. The same trueAnswerIndex therefore picks different text: 2 gives the third answer
    * here and the second answer for ramadan. An index outside the mode's range returns an empty string.
    */
   public String getTheCorrectAnswer(int trueAnswerIndex, ElementContestQuestion question){
        String correctAnswer="";
        if(!question_purpose.equals("ramadan") && !question_purpose.equals("contest") && !question_purpose.equals("lesson_quiz")){
            if(trueAnswerIndex == 0)
                correctAnswer = question.getAns1();
            else if (trueAnswerIndex == 1)
                correctAnswer = question.getAns2();
            else if (trueAnswerIndex == 2)
                correctAnswer = question.getAns3();
            else if (trueAnswerIndex == 3)
                correctAnswer = question.getAns4();
        }else{
            if(trueAnswerIndex == 1)
                correctAnswer = question.getAns1();
            else if (trueAnswerIndex == 2)
                correctAnswer = question.getAns2();
            else if (trueAnswerIndex == 3)
                correctAnswer = question.getAns3();
            else if (trueAnswerIndex == 4)
                correctAnswer = question.getAns4();
        }

        return correctAnswer;


   }

   /**
    * Finds the zero-based position (0 to 3) of right_ans among the four options by exact text
    * match. A duplicate option resolves to its first occurrence, and no match also returns 0, the
    * same as a match on option 1. For example, options "3", "5", "7", "9" with right_ans "7" give
    * 2. A null ans1 throws NullPointerException.
    */
   public int getTheIndexOfTheCorrectAnswer(ElementContestQuestion question){
        int trueAnswerIndex = 0;

        if(question.getAns1().equals(question.getRight_ans()))
            trueAnswerIndex = 0;
        else if(question.getAns2().equals(question.getRight_ans()))
            trueAnswerIndex = 1;
        else if(question.getAns3().equals(question.getRight_ans()))
            trueAnswerIndex = 2;
        else if(question.getAns4().equals(question.getRight_ans()))
            trueAnswerIndex = 3;


        return trueAnswerIndex;
   }

    @Override
    public void onBackPressed() {
        // Stops the countdown so it cannot fire after leaving. In every mode, back opens
        // MainActivity and finishes, with no confirmation.
        stopTimer();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.e("onDestroy","onDestroy");
        // Cancels the countdown so a ramadan timer cannot fire after the activity is gone.
        stopTimer();

        super.onDestroy();
    }

    /**
     * Shows a non-cancelable feedback dialog for the current question and records its result in
     * correctAnswers or wrongAnswers as it opens. Closing it advances currentQuestionIndex and
     * binds the next question. Callers handle the last question themselves, so index+1 stays
     * inside questionList.
     */
    public void showCustomAlert(boolean isCorrectAnswer) {
        final Dialog dialog = new Dialog(this); //this refers to activity
        // Back and outside taps cannot dismiss it, so the close button is the only way forward.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.result_dailog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button closeButton = dialog.findViewById(R.id.close_btn);
        TextView correctWrongDisplay = dialog.findViewById(R.id.tvQuizCorrectWrongActivityCorrectWrongDisplay);
        TextView quizTitle = dialog.findViewById(R.id.tvCongratsWrongAnswer);

        ImageView ivQuizQuestion = dialog.findViewById(R.id.ivPlayQuizQuestion);

        if (isCorrectAnswer) {
            // For example, answering question 3 of 10 correctly adds its text here, so correct
            // becomes one larger.
            correctAnswers.add(questionList.get(currentQuestionIndex).getQue_desc());

            ivQuizQuestion.setImageResource(R.drawable.ic_check);
            ImageViewCompat.setImageTintList(ivQuizQuestion, ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));

            quizTitle.setText("" + getResources().getString(R.string.congrats));
            quizTitle.setTextColor(getResources().getColor(R.color.colorGreen));
           correctWrongDisplay.setTextColor(getResources().getColor(R.color.colorWhite));
            correctWrongDisplay.setBackground(getResources().getDrawable(R.drawable.btn_correct));
            correctWrongDisplay.setText(getResources().getString(R.string.correct));
        }
        else {
            wrongAnswers.add(questionList.get(currentQuestionIndex).getQue_desc());

            ivQuizQuestion.setImageResource(R.drawable.ic_close);
            ImageViewCompat.setImageTintList(ivQuizQuestion, ColorStateList.valueOf(getResources().getColor(R.color.red)));

            correctWrongDisplay.setTextColor(getResources().getColor(R.color.colorWhite));
            correctWrongDisplay.setText("" + getResources().getString(R.string.wrong));
            correctWrongDisplay.setBackground(getResources().getDrawable(R.drawable.btn_wrong));
            correctWrongDisplay.setText(getResources().getString(R.string.wrong));
            quizTitle.setText(getResources().getString(R.string.wrong_answer));
            quizTitle.setTextColor(getResources().getColor(R.color.red));



        }

        closeButton.setOnClickListener(v -> {
            dialog.dismiss();

            // The index moves forward only here, after the tally was recorded at show time.
            currentQuestionIndex = currentQuestionIndex + 1;
       if(question_purpose.equals("lesson_quiz")){
            // Lesson questions always use the text binder. Other modes choose by quiz_type:
            // "general" and "MCQS" use text views, and anything else uses MathView.
            bindQuestion(questionList.get(currentQuestionIndex));
       }else{
           String type= questionList.get(currentQuestionIndex).getQuiz_type();

           if(type.equals("general") || type.equals("MCQS")){
               bindQuestion(questionList.get(currentQuestionIndex));
           }else{
               bindMathQuestion();
           }
       }
        });

        dialog.show();


    }



    /**
     * Asks the user to choose their ramadan school. It is only called when schoolList has at least
     * one entry, so get(0) is safe from bounds errors. OK with a selection stores the id and sends
     * it through updateSchool. OK without a selection shows a toast, and the dialog still closes
     * in both cases.
     */
    private void showChooseSchoolAlert() {

        final Dialog dialog = new Dialog(this); //this refers to activity
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pop_up_choose_school);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        RadioButton radionBtnOne = dialog.findViewById(R.id.radio_1);
        RadioButton radionBtnTwo = dialog.findViewById(R.id.radio_2);

        // Reads the first two entries; with a single school the second choice is hidden.
        boolean hasTwoSchools = schoolList.size() > 1;
        radionBtnOne.setText(schoolList.get(0).getName());
        if (hasTwoSchools)
            radionBtnTwo.setText(schoolList.get(1).getName());
        else
            radionBtnTwo.setVisibility(View.GONE);

        ImageView logoOne = dialog.findViewById(R.id.logo_1);
        ImageView logoTwo = dialog.findViewById(R.id.logo_2);
        Button btnOk = dialog.findViewById(R.id.btn_okay);
        Button btnClose = dialog.findViewById(R.id.btn_close);
        // Picasso loads each logo in the background and sets it on its ImageView once it arrives.
        Picasso.with(this).load(schoolList.get(0).getLogo()).into(logoOne);
        if (hasTwoSchools)
            Picasso.with(this).load(schoolList.get(1).getLogo()).into(logoTwo);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper appHelper = AppHelper.getInstance();
            // Only two choices exist, so a school past index 1 in schoolList cannot be picked.
            if(radionBtnOne.isChecked()){
                appHelper.setSchoolID(schoolList.get(0).getId());
                // updateSchool confirms the choice with the server and then loads the ramadan
                // question.
                updateSchool();
            }else if(radionBtnTwo.isChecked()){
                appHelper.setSchoolID(schoolList.get(1).getId());
                updateSchool();
            }else{
                Toast.makeText(ActivityContest.this, "Fadlan School Dooro", Toast.LENGTH_SHORT).show();
            }
                dialog.dismiss();

            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close gives up the ramadan contest and returns to MainActivity.
                dialog.dismiss();
                Intent intent = new Intent(ActivityContest.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // The schools response can arrive after the activity has started finishing, and showing a
        // dialog on a finishing activity can fail with a window token error.
        if(!isFinishing()){
            dialog.show();
        }

    }

    /**
     * Fetches the schools offered to this student and opens the choice dialog when at least one
     * comes back. Clearing first keeps repeated fetches from duplicating entries, for example when
     * updateSchool gets 0 and calls this again. An empty list shows nothing further.
     */
    private void getRamadanSchools() {
        schoolList.clear();
        spinner.setVisibility(View.VISIBLE);
        userService = APIClient.getInterface();
        Call<ResponseBody> repos = userService.get_ramadan_schools(AppHelper.getInstance().getStudentId());

        repos.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                spinner.setVisibility(View.GONE);
                // A non-2xx response skips parsing. The spinner is already hidden and the screen
                // stays empty.
                if (response.isSuccessful()){
                    try {
                        String json = response.body().string();
                        JSONObject jsonObject = new JSONObject(json);

                        JSONArray jResultArray = jsonObject.getJSONArray("result");

                        for (int i = 0; i<jResultArray.length();i++){

                            JSONObject schoolObject = jResultArray.getJSONObject(i);
                            // Gson maps each school object's keys onto ElementSchool's fields.
                            ElementSchool elementSchool = new Gson().fromJson(schoolObject.toString(), ElementSchool.class);

                            schoolList.add(elementSchool);

                        }
                        if(schoolList.size() > 0){
                            showChooseSchoolAlert();
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                spinner.setVisibility(View.GONE);
                Log.e("school_error",""+t.getMessage());
            }
        });
    }

    /**
     * Cancels the countdown, so its onFinish will not run, and resets duration to 0. The timer
     * field keeps its reference, so the next ramadan bind takes the branch that replaces the
     * timer.
     */
    private void stopTimer() {
        if(timer!=null){
            Log.e("stopTimer","not null");
            timer.cancel();
            duration = 0;

        }

    }

    /**
     * Asks the server whether the student already has a school. A non-zero "result" is that
     * school's id. It is stored and the ramadan question is fetched, for example {"result": 12}
     * stores "12". A result of 0 leads to the school choice dialog. On an unsuccessful response or
     * a failed call the spinner stays visible.
     */
    private void checkSchool() {
        spinner.setVisibility(View.VISIBLE);

        userService = APIClient.getInterface();
        Call<ResponseBody> repos = userService.check_school(AppHelper.getInstance().getStudentId());

        repos.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    try {
                        spinner.setVisibility(View.GONE);
                        String json = response.body().string();
                        JSONObject jsonObject = new JSONObject(json);

                        // getInt throws JSONException when "result" is missing or not numeric.
                        // That exception is caught and logged, and nothing loads.
                        int result = jsonObject.getInt("result");

                        if(result != 0){
                            Log.e("check_school","school id not null");
                            AppHelper.getInstance().setSchoolID(String.valueOf(result));
                            getRamadanQuestion();

                        }else{
                            Log.e("check_school","school id null");

                            getRamadanSchools();

                        }



                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("check_school_error",""+t.getMessage());
            }
        });
    }

    /**
     * Sends the stored school id for this student. The reply uses checkSchool's format: a non-zero
     * result replaces the stored id with the server's value and loads the question, while 0 sends
     * the user back to the school choice through getRamadanSchools.
     */
    private void updateSchool() {

        userService = APIClient.getInterface();
        // Reads the id that the choice dialog stored just before calling this method.
        Call<ResponseBody> repos = userService.update_school(AppHelper.getInstance().getStudentId(), AppHelper.getInstance().getSchoolID());

        repos.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    try {
                        String json = response.body().string();
                        JSONObject jsonObject = new JSONObject(json);

                        int result = jsonObject.getInt("result");

                        if(result != 0){
                            Log.e("update_school","school id not null");
                            AppHelper.getInstance().setSchoolID(String.valueOf(result));
                            getRamadanQuestion();

                        }else{
                            Log.e("update_school","school id null");

                            getRamadanSchools();

                        }



                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed call is only logged. No spinner or message is shown, so the screen
                // stays empty.
                Log.e("update_school_error",""+t.getMessage());
            }
        });
    }
}
