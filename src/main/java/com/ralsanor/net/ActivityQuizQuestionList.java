/*
 * Lists the questions of one exercise and, when a row is tapped, fetches that question's
 * sub-questions and opens the play screen with them. The `type` extra picks where the exercise
 * comes from. With 0, a serialized quiz element in the intent supplies it. With any other value,
 * the course's quiz data is fetched again, the exercise whose id equals `exercise_id` is picked
 * out, and the raw response is cached in preferences. `loadData` runs from `onResume`, so the list
 * is rebuilt each time the screen returns to the foreground. A connectivity receiver lives between
 * `onResume` and `onPause` and backs out of the screen when the network drops.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Adapter.AdapterQuestionList;
import com.ralsanor.Element.ElementCurrentQuestionList;
import com.ralsanor.Element.ElementQuestionList;
import com.ralsanor.Element.ElementQuizList;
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

public class ActivityQuizQuestionList extends AppCompatActivity {

    /**
     * Set once in `onCreate` from `APIClient.getInterface()` and used by both server calls of this
     * screen.
     */
    UserService userService;
    ElementQuizList elementQuizList;
    ElementCurrentQuestionList elementCurrentQuestionLists;
    String TAG = "ActivityQuizQuestionList.tag";
    /**
     * 0 means the intent carries an `ElementQuizList` under "elementQuestionList"; any other value
     * makes `loadData` re-request the course data from the server.
     */
    int type=0;
    /**
     * Comes from the element when `type` is 0, otherwise from the intent; used to find the played
     * exercise in the refetched data and passed on to the play screen.
     */
    int exercise_id = 0;
    /**
     * Read from the intent in `onCreate`, sent to `get_quizdata` and passed on to the play screen;
     * stays 0 when the extra is missing.
     */
    int course_id = 0;
    /**
     * Tap gate: 0 means no sub-question request is pending. A row tap sets it to 1, and both
     * callbacks of `getAllCurrentQuestionList` put it back to 0, so taps made while a request is
     * in flight are ignored.
     */
    int clickUntilGetResponse=0;

    /**
     * Receives the connectivity broadcasts registered in `onResume`; only the offline case acts,
     * by leaving the screen.
     */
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
     * This class does not override `onBackPressed`, so the default back handling runs, the same as
     * pressing the back key.
     */
    private void showOffline() {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //This method will be triggered only when your activity is not in the foreground
        //It is important to unregister network broadcaster
        unregisterNetworkChanges();
    }
    /**
     * Called on every `onResume` and paired with `unregisterNetworkChanges` in `onPause`, so the
     * receiver is registered only while the screen is in the foreground.
     */
    private void registerNetworkBroadcastForNougat() {
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * `unregisterReceiver` throws `IllegalArgumentException` when the receiver is not currently
     * registered; that case is logged and otherwise ignored.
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
        Log.d(TAG, "onResume");
        registerNetworkBroadcastForNougat();
        // Runs on each resume, not only once, so returning to this screen redraws the list and,
        // when `type` is not 0, fetches from the server again.
        loadData();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_question_list);
        Log.d(TAG, "oncreate");
        try {
            userService = APIClient.getInterface();

            // Both extras default to 0 when absent, which selects the in-intent element path in
            // `loadData`.
            type = getIntent().getIntExtra("type",0);
            course_id = getIntent().getIntExtra("course_id",0);

            findViewById(R.id.ivActivityBackBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the screen directly, without going through the back handling used by
                    // `showOffline`.
                    finish();
                }
            });

        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Picks the data source from `type`. The else branch stores the current-question element from
     * the intent, but the list it shows comes from the server response.
     */
    private void loadData() {
        if(type==0) {
            elementQuizList = (ElementQuizList)
                    getIntent().getSerializableExtra("elementQuestionList");
            exercise_id = elementQuizList.getExercise_id();
            Log.d(TAG, "getAllQuestionList");
            // The element's question list is turned to text here because `getAllQuestionList`
            // parses it again as a JSON array.
            getAllQuestionList(elementQuizList.getQuestion_list().toString(), elementQuizList.getChapter_title(),elementQuizList.getExercise_title());
        }else {
            Log.d(TAG, "getQuestionListAfterQuiz");
            exercise_id=getIntent().getIntExtra("exercise_id",0);
            elementCurrentQuestionLists=(ElementCurrentQuestionList)
                    getIntent().getSerializableExtra("elementCurrentQuestionLists");
            getQuestionListAfterQuiz();
        }
    }

    /**
     * Shows a progress dialog and asks the server for the whole course using the saved token, the
     * `student_id` preference (empty string when unset) and `course_id`. A reply with status 1 and
     * a non-empty `result` is scanned chapter by chapter to find the exercise whose id equals
     * `exercise_id`. That exercise's questions are then drawn by `getAllQuestionList`. Exceptions
     * in parsing are printed and swallowed.
     */
    private void getQuestionListAfterQuiz() {
        try {
            Prograssbar.showCustomProgress(ActivityQuizQuestionList.this);
            SharedPreferences prefs = getSharedPreferences("Qalam", 0);

            userService.get_quizdata(AppHelper.getInstance().getToken(),prefs.getString("student_id",""),
                    String.valueOf(course_id)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Hidden first, so the dialog is gone whatever the outcome of the parsing
                    // below.
                    Prograssbar.hideCustomProgress();
                    if (response.isSuccessful()) {
                        try {
                            String data = response.body().string();
                          Log.e("response...-- ", "-->" + data );
                            JSONObject jobj = new JSONObject(data);
                            int status=jobj.getInt("status");
                            if(status==1) {

                                // Built flat: one header entry per chapter, holding the chapter
                                // id, its title and its 1-based position as `i + 1`, followed by
                                // one entry per exercise of that chapter.
                                ArrayList<ElementQuizList> elementQuestionLists = new ArrayList<>();
                                JSONArray jsonArray = jobj.getJSONArray("result");
                                if (jsonArray.length() > 0) {
                                    // Holds the exercise that matches `exercise_id`; when several
                                    // match, the last one seen wins.
                                    ElementQuizList eql = null;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        elementQuestionLists.add(new ElementQuizList(
                                                obj.getInt("chapter_id"),
                                                obj.getString("chapter_title"),
                                                (i + 1),
                                                "",
                                                false,
                                                0,
                                                "",
                                                0));
                                        if(obj.getJSONArray("exercise_list").length()>0) {
                                            for (int j = 0; j < obj.getJSONArray("exercise_list").length(); j++) {
                                                JSONObject jo=obj.getJSONArray("exercise_list").getJSONObject(j);
                                                // Taken from the chapter object, not the exercise,
                                                // so every exercise in a chapter gets the same
                                                // value. For example, "82.5" gives 82.5f, and a
                                                // missing or null field gives -1.
                                                float total_score = -1;
                                                if (obj.has("result_score") && !obj.isNull("result_score"))

                                                    total_score=Float.parseFloat(obj.getString("result_score"));

                                                // keep the exercise that was just played
                                                if(exercise_id == jo.getInt("exercise_id")) {
                                                    // This copy reads `status` with `getBoolean`
                                                    // directly, so a missing key throws and ends the
                                                    // parse. The list entry below falls back to false
                                                    // instead.
                                                    eql = new ElementQuizList(
                                                            0,
                                                            obj.getString("chapter_title"),
                                                            jo.getInt("exercise_id"),
                                                            jo.getString("exercise_title"),
                                                            jo.getBoolean("status"),
                                                            total_score,
                                                            jo.getJSONArray("question_list").toString(),
                                                            1);
                                                }
                                                elementQuestionLists.add(
                                                        new ElementQuizList(
                                                                0,
                                                                obj.getString("chapter_title"),
                                                                jo.getInt("exercise_id"),
                                                                jo.getString("exercise_title"),
                                                                jo.has("status")?jo.getBoolean("status"):false,
                                                                total_score,
                                                                jo.getJSONArray("question_list").toString(),
                                                                1));
                                            }
                                        }
                                    }
                                    // The full response is saved under "elementExerciseList", but
                                    // only when `result` has at least one chapter.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("elementExerciseList",jobj.toString());
                                    editor.commit();
                                    editor.apply();
                                    // Only the matched exercise's question list, chapter title and
                                    // exercise title are drawn, in the same way as the `type` 0
                                    // path.
                                    getAllQuestionList(eql.getQuestion_list(), eql.getChapter_title(), eql.getExercise_title());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-2xx HTTP reply shows the generic network error; a 2xx reply whose
                        // status is not 1 shows nothing.
                        Toast.makeText(ActivityQuizQuestionList.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Prograssbar.hideCustomProgress();
                    Toast.makeText(ActivityQuizQuestionList.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Fills the three headings, then parses `question_list` into one row model per question. Each
     * model holds the id, title, status and score, with a score of -1 when none is given. The list
     * view is shown and given an adapter only when the array has at least one item. A tapped row,
     * gated by `clickUntilGetResponse`, loads that question's sub-questions.
     */
    private void getAllQuestionList(String question_list, String chapter_title, final String exercise_title) {
        try {
            TextView tvActivityQuizQuestionChapterTitle = findViewById(R.id.tvActivityQuizQuestionChapterTitle);
            TextView tvActivityQuizQuestionExerciseTitle = findViewById(R.id.tvActivityQuizQuestionExerciseTitle);
            TextView tvActivityQuizQuestionListTopHeading = findViewById(R.id.tvActivityQuizQuestionListTopHeading);
            // With an exercise title of "3", this reads "3: " followed by the localized exercise
            // label.
            tvActivityQuizQuestionListTopHeading.setText(
                    exercise_title + ": "+ getResources().getString(R.string.excercise));
            // Concatenating with "" turns a null title into the text "null" rather than throwing.
            tvActivityQuizQuestionChapterTitle.setText("" + chapter_title);
            tvActivityQuizQuestionExerciseTitle.setText("" + exercise_title);
            JSONArray jsonArray = new JSONArray(question_list);
            Log.d("jsonArray :", "quiz "+ jsonArray);
            final ArrayList<ElementQuestionList> elementQuestionLists = new ArrayList<>();
            if (jsonArray.length() > 0)   {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // A `result_score` of "4" becomes 4.0f; a missing or JSON-null value leaves
                    // the -1 default.
                    float total_score=-1;
                    if (obj.has("result_score") && !obj.isNull("result_score"))
                        total_score=Float.parseFloat(obj.getString("result_score"));
                    elementQuestionLists.add(new ElementQuestionList(
                            obj.getInt("question_id"),
                            obj.getString("question_title"),
                            obj.getBoolean("status"),
                            total_score));
                }
                final RecyclerView rvActivityQuestionList = findViewById(R.id.rvActivityQuizQuestionList);
                rvActivityQuestionList.setVisibility(View.VISIBLE);
                final AdapterQuestionList adapterQuestionList =
                        new AdapterQuestionList(
                                this,
                                elementQuestionLists,
                                new AdapterQuestionList.DashboardListeners() {
                            @Override
                            public void rowClick(View view, int position) {
                                // The gate is set before the request starts, so a fast double tap
                                // sends only one request.
                                if(clickUntilGetResponse==0) {
                                    clickUntilGetResponse=1;
                                    ElementQuestionList e = elementQuestionLists.get(position);
                                    getAllCurrentQuestionList(e);
                                }
                            }
                        });
                final LinearLayoutManager linearLayoutManager= new LinearLayoutManager(this);
                rvActivityQuestionList.setLayoutManager(linearLayoutManager);
                rvActivityQuestionList.setAdapter(adapterQuestionList);
                rvActivityQuestionList.setLayoutManager(linearLayoutManager);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Asks the server for the sub-questions of the tapped question. On status 1 with a non-empty
     * `result`, it builds one element per sub-question, with ten answer fields and `right_answer`.
     * It then opens the play screen at index 0 with a score of 0 and an empty selected answer, and
     * finishes this screen.
     */
    private void getAllCurrentQuestionList(final ElementQuestionList element) {
        try {
            SharedPreferences prefs = getSharedPreferences("Qalam", 0);
            userService.get_questionsdata(AppHelper.getInstance().getToken(),prefs.getString("student_id",""),
                    String.valueOf(element.getQuestion_id())).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Reset before any check, so an HTTP error or a parse exception still lets the
                    // next tap through.
                    clickUntilGetResponse=0;
                    if (response.isSuccessful()) {
                        Prograssbar.hideCustomProgress();
                        try {
                            String data = response.body().string();
                            Log.e(" get_questionsdata -- ", "-->" + data);
                            ArrayList<ElementCurrentQuestionList> elementCurrentQuestionLists = new ArrayList<>();
                            JSONObject jobj = new JSONObject(data);
                            int status=jobj.getInt("status");
                            if(status==1) {
                                JSONArray jsonArray = jobj.getJSONArray("result");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        elementCurrentQuestionLists.add(new ElementCurrentQuestionList(
                                                obj.getInt("subquestion_id"),
                                                obj.getInt("question_id"),
                                                obj.getString("quiz_type"),
                                                obj.getString("quiz_text"),
                                                obj.getString("quiz_image"),
                                                obj.getString("answer1"),
                                                obj.getString("answer2"),
                                                obj.getString("answer3"),
                                                obj.getString("answer4"),
                                                obj.getString("answer5"),
                                                obj.getString("answer6"),
                                                obj.getString("answer7"),
                                                obj.getString("answer8"),
                                                obj.getString("answer9"),
                                                obj.getString("answer10"),
                                                obj.getString("right_answer")
                                        ));
                                    }
                                    // `course_id` and `exercise_id` are forwarded so the result
                                    // screen can later send the user back to this list in `type` 1
                                    // mode.
                                    startActivity(new Intent(ActivityQuizQuestionList.this, ActivityQuizPlayQuestionActivity.class)
                                            .putExtra("elementCurrentQuestionLists", elementCurrentQuestionLists)
                                            .putExtra("current", 0)
                                            .putExtra("question_title", element.getQuestion_title())
                                            .putExtra("user_selected_answer", "")
                                            .putExtra("total_score", 0)
                                            .putExtra("exercise_id",exercise_id)
                                            .putExtra("course_id",course_id));
                                    // Finishing here removes the list from the back stack; it is
                                    // opened again from the result screen after the score is
                                    // saved.
                                    finish();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a transport failure the gate is only reopened; no message is shown.
                    clickUntilGetResponse=0;
                }
            });
        }catch (Exception e){e.printStackTrace();}

    }

}
