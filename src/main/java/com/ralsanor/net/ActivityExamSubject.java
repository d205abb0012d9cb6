/*
 * Shows a subject list for either books or an exam year, chosen by the "type" extra. For "books"
 * it loads subjects for a class_id, and for "exam" it loads subjects for exam_year_id. Both
 * loaders clear subjectList, show a progress dialog and enqueue a Retrofit call. The callback
 * turns each object of the response's "result" array into an ElementSubject with Gson, appends it
 * to the same list the adapter holds, and notifies the adapter. Tapping a subject opens
 * ActivityContest for exams or ActivityBooks for books, passing the course id.
 */
package com.ralsanor.net;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ralsanor.Adapter.AdapterNationalExam;
import com.ralsanor.Element.ElementClass;
import com.ralsanor.Element.ElementSubject;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityExamSubject extends AppCompatActivity  implements AdapterNationalExam.OnItemClickListener {

    /**
     * The adapter receives this exact list instance; the loaders clear and append to it in place
     * rather than replacing it, so notifyDataSetChanged shows their changes.
     */
    private List<ElementSubject> subjectList = new ArrayList<>();
    /**
     * Handed to the adapter, but nothing in this class adds to it.
     */
    private List<ElementClass> classList = new ArrayList<>();
    AdapterNationalExam adapterNationalExam;
    /**
     * Kept in a field so onItemClick can forward the same exam year to the contest screen.
     */
    String general_exam_year_id ="";
    /**
     * Decides both which loader onCreate starts and which screen onItemClick opens; only "books"
     * and "exam" are handled.
     */
    String type = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("inside activity","inside activity 1");


        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_exam);
        TextView header_two = findViewById(R.id.header_two);
        RecyclerView recycler_exam = findViewById(R.id.recycler_exam);
        Intent intent = getIntent();
        if (intent != null) {


            type = intent.getStringExtra("type");

            if(type.equals("books")){


                header_two.setText("Dooro Maado");


                // Both branches pass the same mode argument to the adapter. They differ only in
                // the header text and in the loader they start.
                adapterNationalExam=new AdapterNationalExam(subjectList,classList, ActivityExamSubject.this,"exam");

                String class_id = intent.getStringExtra("class_id");
                Log.e("class_id in Sub",class_id);

                // The call is enqueued before the adapter is attached below. The response comes
                // back later on the main thread, after onCreate has attached the adapter.
                getBookCourseList(class_id);
            }
            else if(type.equals("exam")){

                header_two.setText("Dooro Maadada Imtixaanka");


                adapterNationalExam=new AdapterNationalExam(subjectList,classList, ActivityExamSubject.this,"exam");

                general_exam_year_id = intent.getStringExtra("exam_year_id");

                getExamCourseList(general_exam_year_id);
            }

        }
        // Set after the branch so one listener serves both modes; onItemClick reads type to choose
        // the target screen.
        adapterNationalExam.setOnItemClickListener(this);
        recycler_exam.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycler_exam.setAdapter(adapterNationalExam);

    }

    public void getExamCourseList(String general_exam_year_id){
        // Clearing first means a repeated load replaces the subjects instead of appending
        // duplicates.
        subjectList.clear();
        Log.e("Response courses","call");

        Prograssbar.showCustomProgress(ActivityExamSubject.this);
        UserService userService = APIClient.getInterface();
        userService.get_courses("F4",general_exam_year_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Log.e("Response courses",response.toString());
                // The progress dialog is hidden as soon as any response arrives, before the status
                // or body is checked.
                Prograssbar.hideCustomProgress();

                // A non-2xx response leaves the list cleared and shows nothing to the user.
                if(response.isSuccessful()){
                    try {

                        JSONObject jsonObject = null;
                        if (response.body() != null) {
                            // The body stream can be read only once, so it is turned into a string
                            // a single time here.
                            jsonObject = new JSONObject(response.body().string());
                        }

                        if (jsonObject != null) {
                            // A body without "result" leaves the list empty, but the adapter is
                            // still notified below.
                            if (jsonObject.has("result")) {

                                JSONArray result = jsonObject.getJSONArray("result");

                                for(int i=0;i<result.length();i++){
                                    JSONObject object = result.getJSONObject(i);
                                    Gson gson = new Gson();
                                    // For example, a "result" array of three objects adds three
                                    // subjects, and the adapter then shows three rows.
                                    ElementSubject elementSubject = gson.fromJson(object.toString(), ElementSubject.class);
                                    subjectList.add(elementSubject);

                                }

                                Log.e("sizeSubjects2",String.valueOf(subjectList.size()));

                            }
                        }

                        adapterNationalExam.notifyDataSetChanged();


                    } catch (Exception ex) {
                        // Any read or JSON error lands here. Subjects added before the error stay
                        // in the list, but notifyDataSetChanged is skipped, so the screen may not
                        // show them.
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only hides the progress dialog and logs; the list stays
                // empty.
                Prograssbar.hideCustomProgress();
                Log.e("Error",String.valueOf(t.getMessage()));
            }
        });


    }
    /**
     * Works the same way as getExamCourseList; only the endpoint and its single class_id argument
     * differ.
     */
    public void getBookCourseList(String class_id){
        subjectList.clear();
        Log.e("Response courses","call");
        Prograssbar.showCustomProgress(ActivityExamSubject.this);
        UserService userService = APIClient.getInterface();
        userService.get_book_course(class_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.e("Response courses",response.toString());
                Prograssbar.hideCustomProgress();
                if(response.isSuccessful()){
                    try {
                        JSONObject jsonObject = null;
                        if (response.body() != null) {
                            jsonObject = new JSONObject(response.body().string());
                        }

                        if (jsonObject != null) {
                            if (jsonObject.has("result")) {

                                JSONArray result = jsonObject.getJSONArray("result");

                                for(int i=0;i<result.length();i++){
                                    JSONObject object = result.getJSONObject(i);
                                    Gson gson = new Gson();
                                    ElementSubject elementSubject = gson.fromJson(object.toString(), ElementSubject.class);
                                    subjectList.add(elementSubject);

                                }

                                Log.e("sizeSubjects2",String.valueOf(subjectList.size()));

                            }
                        }

                        adapterNationalExam.notifyDataSetChanged();


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();
                Log.e("Error",String.valueOf(t.getMessage()));
            }
        });


    }

    @Override
    public void onItemClick(String courseId) {


        // The branch matches the mode set in onCreate, so a subject opens the contest screen in
        // exam mode and the books screen in book mode.
        if (type.equals("exam")) {

            Intent intent = new Intent(ActivityExamSubject.this, ActivityContest.class);
            intent.putExtra("type","exam");
            intent.putExtra("course_id",courseId);
            // The exam year stored at launch is passed on with the course id.
            intent.putExtra("exam_year_id",general_exam_year_id);
            startActivity(intent);

        }else if (type.equals("books")) {

            Intent intent = new Intent(ActivityExamSubject.this, ActivityBooks.class);
            intent.putExtra("type","books");
            intent.putExtra("course_id",courseId);
            Log.e("course_id",courseId+" "+type);
            startActivity(intent);

        }

    }
}
