/*
 * Shows the lessons of one course that are stored on the device, ordered by section and lesson
 * number, and lets the user open or delete them. On each onResume, the lessons for the course_id
 * extra are read from DBHelper on a background thread. Back on the main thread, initAdapter sorts
 * them, binds or refreshes the list and fills the header from the stored class record. Deleting
 * goes through a confirmation dialog and removes the lesson from the database and the in-memory
 * list. When the last lesson goes, the class record is deleted and the screen closes.
 */
package com.ralsanor.net;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ralsanor.Adapter.DownloadsListAdapter;
import com.ralsanor.Element.CourseDetails;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.db.DBHelper;
import com.ralsanor.helper.AppHelper;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadedListActivity extends AppCompatActivity {
    private RecyclerView listview;
    /**
     * Replaced on every load from the background thread, and read only after the result is posted
     * back to the main thread.
     */
    private List<ElementLessons> lessonsList;
    private DownloadsListAdapter downloadsListAdapter;
    private DBHelper dbHelper;
    String courseID;
    MixpanelAPI mixpanelAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_list);
        FirebaseCrashlytics.getInstance().setUserId(AppHelper.getInstance().getStudentId());
        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mixpanelAPI.track(DownloadedListActivity.class.getName());
        // Key for both the lesson query and the class header lookup.
        courseID = getIntent().getStringExtra("course_id");
        dbHelper = new DBHelper(this);
        listview = findViewById(R.id.downloadListview);
        listview.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void loadLessionList() {
        Log.d("loadLessionList", "started");
        // A new single-thread executor is created per load. The database read runs on it, and the
        // main-looper handler brings the result back.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            // Background thread

            lessonsList = dbHelper.getAllLessionbyId(courseID);

            handler.post(() -> {

                // This code is already on the main thread, so runOnUiThread runs the block at
                // once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("lessonsList ", String.valueOf(lessonsList.size()));

                        initAdapter();
                    }
                });

            });
        });


    }

    private void initAdapter() {

        // Sorts in place by section number, then by lesson number, both taken from their digits.
        Collections.sort(lessonsList, new Comparator<ElementLessons>() {
            @Override
            public int compare(ElementLessons o1, ElementLessons o2) {

                    int section1 = extractNumber(o1.getGroupSectionID());
                    int section2 = extractNumber(o2.getGroupSectionID());
                    int sectionComparison = Integer.compare(section1, section2);

                    // If the sections are different, return the comparison result
                    if (sectionComparison != 0) {
                        return sectionComparison;
                    }

                    // Compare by lesson number
                    int title1 = extractNumber(o1.getLessonNo());
                    int title2 = extractNumber(o2.getLessonNo());
                    return Integer.compare(title1, title2);

            }

            // Strips every non-digit and parses the rest, so "Section 3" gives 3 and "L12b" gives
            // 12. A string with no digits, or a number too large for an int, gives -1, so such
            // items sort before numbered ones.
            private int extractNumber(String str) {
                try {
                    // Extract numeric part of the string
                    return Integer.parseInt(str.replaceAll("\\D+", ""));
                } catch (NumberFormatException e) {
                    return -1; // Default value if no number is found
                }
            }
        });


        // The adapter is built only once; later resumes skip this block and reach the refresh call
        // with the newly loaded list.
        if (downloadsListAdapter == null) {
            downloadsListAdapter = new DownloadsListAdapter(this, lessonsList, new DownloadsListAdapter.OnRowItemclickListener() {
                @Override
                public void onItemclicked(View v, int pos, ElementLessons elementLessons) {
                    // A LinearLayout tagged 101 is the delete control. Any other view opens the
                    // lesson for offline viewing, passing it through shared AppHelper fields.
                    if (v instanceof LinearLayout && ((Integer) v.getTag()).intValue() == 101) {
                        askDeletePermission(elementLessons);

                    } else {
                        AppHelper.getInstance().isFromOfflineList = true;
                        AppHelper.getInstance().elementLessons = elementLessons;
                        startActivity(new Intent(DownloadedListActivity.this, ActivityEnrolledLessonsDetails.class).putExtra("fromOfflineView", true).putExtra("position", pos));
                    }
                }
            });
            Log.d("download.adapter", "init");
            listview.setAdapter(downloadsListAdapter);
        }
        downloadsListAdapter.notifyDataSetChanged();
        if (downloadsListAdapter != null) {
            downloadsListAdapter.refresh(lessonsList);

        }
        // One-shot flag, cleared here. If the course has no stored lessons left, the screen
        // closes.
        if (AppHelper.getInstance().needUpdateForEnrollcourse) {
            AppHelper.getInstance().needUpdateForEnrollcourse = false;
            if (lessonsList.size() == 0) {
                onBackPressed();
            }
        }
        updateTutorDetails();
    }

    private void updateTutorDetails() {
        // If there is no stored class record, the header stays as laid out.
        CourseDetails object = dbHelper.getClassById(courseID);

        if (object == null) {
            return;
        }


        ImageView view = findViewById(R.id.userimageview);
        Picasso.with(this).load(object.getThumbnail_url()).error(R.drawable.noimage)
                .placeholder(R.drawable.noimage).into(view);
        TextView nameText = findViewById(R.id.username);
        TextView typeText = findViewById(R.id.type);
        nameText.setText(object.getClassDesc() + ": " + object.getCourseName());
        typeText.setText(object.getInstructorName() + "");
    }

    private void askDeletePermission(ElementLessons elementLessons) {
        String message = getResources().getString(R.string.video_delete_permission);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or an outside tap. Only yes deletes; no does
        // nothing.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dbHelper.deleteLesson(DownloadedListActivity.this, elementLessons);
                        reloadCells(elementLessons, true);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("");
        alert.show();
    }

    private void reloadCells(ElementLessons elementLessons, boolean flag) {
        String course_id = elementLessons.getCourse_id();
        // The database row is already deleted in the dialog handler; this updates the in-memory
        // list that the sort in initAdapter produced.
        lessonsList.remove(elementLessons);
        downloadsListAdapter.notifyDataSetChanged();
        Toast.makeText(this, getResources().getString(R.string.download_removed_msg), Toast.LENGTH_SHORT).show();
        // When the last lesson is removed, the course's class record is deleted too and the screen
        // closes.
        if (lessonsList.size() == 0) {
            dbHelper.deleteClass(course_id);
            onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate picks up changes made while another screen was on
        // top.
        loadLessionList();
        Log.d("Download list", "onResume");
    }
}
