/*
 * Lists the downloaded classes stored in the local database for one class ID, and lets the user
 * open or delete them. onCreate attaches an adapter backed by classDetailsList, reads classID from
 * the launching intent, then calls loadOfflineDetails. That method queries the database on a
 * background thread and posts the result to the main thread, which shows either the list or an
 * empty-state label. A row tap is checked through AppHelper. Allowed rows open
 * DownloadedListActivity, and blocked rows show a top-up banner that leads to the payment screen.
 * A delete asks for confirmation, removes the lessons and then the class, and reloads.
 */
package com.ralsanor.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.irozon.sneaker.Sneaker;
import com.irozon.sneaker.interfaces.OnSneakerDismissListener;
import com.ralsanor.Adapter.AdapterEnrolledCourses;
import com.ralsanor.Element.CourseDetails;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.db.DBHelper;
import com.ralsanor.helper.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityDownloadClassDetails extends AppCompatActivity implements AdapterEnrolledCourses.DashboardListeners{

    RecyclerView recyclerView;
    /**
     * Replaced as a whole by each loadOfflineDetails run; rowClick and the delete dialog index
     * into it by adapter position, so it has to hold the same rows the adapter shows.
     */
    private List<CourseDetails> classDetailsList = new ArrayList<>();
    /**
     * Stays null when the intent has no "classID" extra, and is passed to the database query as
     * is.
     */
    String classID;
    private AdapterEnrolledCourses adapterEnrolledCourses;
    Context context;
    TextView tvDefaultLabel;
    /**
     * Stops a second top-up banner while one is pending: it is set when a banner is shown and
     * cleared only in onResume. After a banner, further blocked taps do nothing until the activity
     * resumes again.
     */
    private Boolean itemClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_download_class_details);
        recyclerView = findViewById(R.id.recycler_downloads);
        tvDefaultLabel = findViewById(R.id.default_label);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapterEnrolledCourses = new AdapterEnrolledCourses(classDetailsList, this, this);
        adapterEnrolledCourses.isProgressList = false;
        recyclerView.setAdapter(adapterEnrolledCourses);
        adapterEnrolledCourses.notifyDataSetChanged();

        if (getIntent() != null)
        {
            classID = getIntent().getStringExtra("classID");
        }


        // Must run after classID is read, because the background query filters by it.
        loadOfflineDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the payment screen or any other activity re-enables the top-up banner for
        // blocked rows.
        itemClicked = false;
    }

    public void loadOfflineDetails(){

        // The database read runs on a single worker thread; the Handler bound to the main looper
        // brings the result back, because views may only be changed on the UI thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {

            // The field is reassigned here, before the post below, so the posted block and later
            // row clicks see the freshly loaded list.
            classDetailsList = new DBHelper(context).getAllClasses(classID);
            Log.e("classSize",String.valueOf(classDetailsList.size()));

            handler.post(() -> {
                // For example, a class ID with no stored rows gives size 0, which hides the
                // RecyclerView and shows the no-offline-courses label instead.
                if (classDetailsList.size() == 0)
                {
                    recyclerView.setVisibility(View.GONE);
                    tvDefaultLabel.setVisibility(View.VISIBLE);
                    tvDefaultLabel.setText(getString(R.string.no_offline_courses));
                }
                else {
                    tvDefaultLabel.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapterEnrolledCourses.refresh(classDetailsList);
                }
            });
        });
    }

    @Override
    public void rowClick(View view, int position) {

        // The check uses the tapped row's id, so each downloaded class is gated on its own.
        if (!AppHelper.getInstance().canWatchDownloadVideo(classDetailsList.get(position).getId())) {

            if(itemClicked){
                return;
            }
            itemClicked = true;

            Sneaker.with(ActivityDownloadClassDetails.this)
                    .setTitle("Error")
                    .setMessage(context.getResources().getString(R.string.you_need_to_topup), R.color.colorWhite)
                    .setDuration(2000)
                    .setHeight(ActionBar.LayoutParams.WRAP_CONTENT)
                    .setCornerRadius(10, 5)
                    .setOnSneakerDismissListener(new OnSneakerDismissListener() {
                        // Runs after the 2000 ms banner closes, so the user sees the message
                        // before being sent on.
                        @Override
                        public void onDismiss() {

                            // The payment screen is opened only with a network; offline, the user
                            // just gets a toast.
                            if (AppHelper.getInstance().isNetworkAvailable(context)) {
                                Intent intent = new Intent(context, ActivityPayNow.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).sneak(R.color.error);
        }
        else {

            // The row's id goes to the lesson list screen under the "course_id" key.
            Intent intent = new Intent(context, DownloadedListActivity.class);
            intent.putExtra("course_id", classDetailsList.get(position).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onDeleteClicked(int position) {
        askDeletePermission(position);
    }

    private void askDeletePermission(int position) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(getResources().getString(R.string.video_delete_permission))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Each lesson of the class is deleted first, then the class row.
                        // loadOfflineDetails then re-reads the database, so the list or the empty
                        // label matches what is left.
                        DBHelper dbHelper = new DBHelper(context);
                        CourseDetails courseDetails = classDetailsList.get(position);
                        for (ElementLessons elementLessons: dbHelper.getAllLessionbyId(courseDetails.getId())) {

                            dbHelper.deleteLesson(context,elementLessons);
                        }

                        dbHelper.deleteClass(courseDetails.getId());
                        loadOfflineDetails();

                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });


        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.setTitle("");
        dialog.show();
    }
}
