/*
 * Lists a course's PDFs and downloads one when it is tapped, provided the student owns the course.
 * onCreate binds an adapter to bookQuestionList and loads the list for the course_id extra through
 * getBookList. A tap calls check_if_student_has_course. If the server confirms ownership,
 * DownloadManager saves the file to public Downloads under the last URL segment. Otherwise a
 * payment dialog opens ActivityPaymentNowDetails with the book's price, link and ids.
 */
package com.ralsanor.net;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ralsanor.Adapter.AdapterBookQuestions;
import com.ralsanor.Element.ElementBookQuestion;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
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

public class ActivityBooks extends  AppCompatActivity implements AdapterBookQuestions.OnItemClickListener {
    AdapterBookQuestions adapterBookQuestions;
    /**
     * The adapter holds this same list object, and getBookList changes it in place before
     * notifying, so the field must keep pointing at one instance.
     */
    private List<ElementBookQuestion> bookQuestionList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("inside activity","inside activity 2");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_exam);
        RecyclerView recyclerView = findViewById(R.id.recycler_exam);
        String header = "Dooro PDF";
        TextView headerTv = findViewById(R.id.header_two);
        headerTv.setText(header);

        adapterBookQuestions = new AdapterBookQuestions(this.bookQuestionList, this);
        adapterBookQuestions.setOnItemClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterBookQuestions);

        // A missing course_id extra passes null through to the request unchanged.
        if (getIntent() != null) {
            getBookList(getIntent().getStringExtra("course_id"));
        }
    }

    @Override
    public void onItemClick(ElementBookQuestion elementBookQuestion) {
        Log.e("pdfLink",String.valueOf(elementBookQuestion.getPdf_link()));
        check_if_student_has_course(elementBookQuestion);
    }

    public void getBookList(String courseId) {
        // The list is cleared before each request, so old rows are dropped when the reply is
        // applied.
        bookQuestionList.clear();
        Log.e("Response courses", "call");
        Prograssbar.showCustomProgress(this);
        APIClient.getInterface().get_course_pdfs(courseId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.e("Response courses", response.toString());
                // Hidden before the success check, so the progress indicator is dismissed for any
                // HTTP response.
                Prograssbar.hideCustomProgress();
                if (response.isSuccessful()) {
                    try {
                        // ResponseBody.string() reads the body once; the parsed object is then the
                        // only copy.
                        JSONObject jsonObject = (response.body() != null) ? new JSONObject(response.body().string()) : null;
                        // Without a result key the list stays empty, but the adapter is still
                        // notified below.
                        if (jsonObject != null && jsonObject.has("result")) {
                            JSONArray resultArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject itemObject = resultArray.getJSONObject(i);
                                // Each array element is turned back into a string and mapped by
                                // Gson onto ElementBookQuestion fields by name.
                                Gson gson = new Gson();
                                ElementBookQuestion bookQuestion = gson.fromJson(itemObject.toString(), ElementBookQuestion.class);
                                bookQuestionList.add(bookQuestion);
                            }
                            Log.e("sizeBook2", String.valueOf(bookQuestionList.size()));
                        }
                        adapterBookQuestions.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                Prograssbar.hideCustomProgress();
                Log.e("Error", String.valueOf(throwable.getMessage()));
            }
        });
    }


    /**
     * Hands the transfer to the system DownloadManager, which downloads outside this activity, so
     * leaving the screen does not stop it.
     */
    private void startDownload(String downloadLink) {
        Log.e("starting download", "startDownload: " + downloadLink + " " + formatLink(downloadLink));

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(downloadLink);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle("Downloading PDF");
        request.setDescription("Please wait while the PDF is being downloaded.");
        // The file name keeps any query string; for example, "a/b/book.pdf?v=2" is saved as
        // "book.pdf?v=2".
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, formatLink(downloadLink));

        downloadManager.enqueue(request);
    }

    /**
     * String.split drops trailing empty strings, so "a/b/" yields "b". A link without a slash is
     * returned whole, and an empty link returns "".
     */
    String formatLink(String downloadLink) {
        String[] urlSegments = downloadLink.split("/");
        String lastSegmentWithQueryParams = urlSegments[urlSegments.length - 1];
        return lastSegmentWithQueryParams;
    }

    /**
     * The positive button opens the payment screen with the type, book_type, amount, pdf_link and
     * book_id extras, all as strings. The negative button only logs.
     */
    private void showPaymentAlert(ElementBookQuestion elementBookQuestion) {
        DialogInterface.OnClickListener positiveButtonClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent goToNextActivity = new Intent(ActivityBooks.this, ActivityPaymentNowDetails.class);
                goToNextActivity.putExtra("type", "books");
                goToNextActivity.putExtra("book_type","academic");
                // String.valueOf on the price gives Java's double text, for example "5.0", unlike
                // formatDouble used in the dialog message.
                goToNextActivity.putExtra("amount", String.valueOf(elementBookQuestion.getPrice()));
                goToNextActivity.putExtra("pdf_link", String.valueOf(elementBookQuestion.getPdf_link()));
                goToNextActivity.putExtra("book_id", String.valueOf(elementBookQuestion.getId()));
                goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToNextActivity);
            }
        };

        // Handle the negative button click
        DialogInterface.OnClickListener negativeButtonClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("OnClickListener", "negativeBtn");
            }
        };

        AlertHelper.getInstance().showModelAlert(
                this,
                "Lacag Bixin",
                "Si aad u download gareesato Xogtan waxaad u baahan tahay in aad bixiso lacaga dhan $" + formatDouble(elementBookQuestion.getPrice()),
                "Bixi",
                "Ka Laabo",
                positiveButtonClick,
                negativeButtonClick
        );
    }

    /**
     * Zero, including -0.0, returns "0" rather than "0.0". Any other value uses Double.toString,
     * for example 5 gives "5.0" and 4.99 gives "4.99".
     */
    String formatDouble(double number) {
        if (number == 0) {
            return "0";
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * The download needs status "1" and result "true" compared as strings; getString turns a JSON
     * boolean true into "true". A reply without a result key does nothing beyond hiding the
     * progress indicator, and any other status or result opens the payment dialog.
     */
    private void check_if_student_has_course(ElementBookQuestion elementBookQuestion) {
        UserService userService = APIClient.getInterface();
        Prograssbar.showCustomProgress(ActivityBooks.this);
        userService.check_if_student_has_course(AppHelper.getInstance().getStudentId(), elementBookQuestion.getCourse_id()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.hideCustomProgress();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = (response.body() != null) ? new JSONObject(response.body().string()) : null;
                        if (jsonObject != null && jsonObject.has("result")) {
                            if(jsonObject.has("status") && jsonObject.getString("status").equals("1") && jsonObject.getString("result").equals("true")){
                                Log.e("student_has_course","success");
                                // A null or empty link shows a toast instead of starting a
                                // download.
                                if(elementBookQuestion.getPdf_link() != null && !elementBookQuestion.getPdf_link().isEmpty()){
                                    startDownload(elementBookQuestion.getPdf_link());
                                }else{
                                    Toast.makeText(ActivityBooks.this, "No pdf link found", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Log.e("student_has_book","failed");
                                showPaymentAlert(elementBookQuestion);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();
                // On transport failure the user gets a network-error toast and nothing else
                // changes.
                Toast.makeText(ActivityBooks.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });

    }

}
