/*
 * Shows one course's chapters and lessons in a sectioned list and lets the user open a lesson or
 * download, cancel or delete its video. onCreate reads the course type, id and enrolled-course
 * object from the launching intent. onResume registers a connectivity receiver, makes this
 * activity the DownloadHelper listener, and fetches the course only when AppHelper's
 * needUpdateForEnrollcourse flag is set. A successful response fills the header views, and
 * initAdapter builds one CourseGroupAdapter section per chapter from AppHelper's grouped lesson
 * map. Row taps arrive through onItemclicked and onSectionItemclicked, and download callbacks
 * redraw the affected rows on the UI thread, with state such as lastExpandedItem and
 * downloadQueueList shared through AppHelper singleton fields.
 */
package com.ralsanor.net;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.irozon.sneaker.Sneaker;
import com.ralsanor.Adapter.CourseGroupAdapter;
import com.ralsanor.Element.CourseDetails;
import com.ralsanor.Element.CourseGroupDataSource;
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.db.DBHelper;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.helper.NetworkChangeReceiver;
import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for every CourseGroupAdapter section it creates and as the
 * DownloadHelper listener, so both row taps and download events come back to this one object.
 */
public class ActivityCourseDetails extends AppCompatActivity implements CourseGroupAdapter.OnRowItemclickListener, DownloadHelper.DownloadListener {
    private DBHelper dbHelper;
    private ShimmerFrameLayout loaderLayout;
    private CourseDetails selectedCourseDetails;
    RecyclerView recyclerViewLessons;
    Context context;
    ArrayList<ElementLessons> elementLessons;
    ElementEnrolledCourses elementEnrolledCourses;
    /**
     * Both start empty and are overwritten in onCreate; COURSE_ID is the int extra "courseID"
     * turned into a string, giving "0" when that extra is absent.
     */
    private String TYPE = "", COURSE_ID = "";
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Reassigned on each initAdapter rebuild.
     */
    private List<CourseGroupDataSource> groupDataSourcesList = new ArrayList<>();
    /**
     * Only logs and toasts; it receives broadcasts only between onResume, which registers it, and
     * onPause, which unregisters it.
     */
    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (AppHelper.getInstance().isNetworkAvailable(context)) {
                Log.d("Wifi state", "wifi has connected");
            } else {
                Log.d("Wifi state", "wifi not connected");
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

    };
    /**
     * Request code passed to requestPermissions in checkPermission and matched again in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 123;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);
        recyclerViewLessons = findViewById(R.id.rvActivityEnrolledCDList);
        context = this;
        dbHelper = new DBHelper(this);
        // Gives the shared DownloadHelper and AppHelper singletons this activity as their context.
        DownloadHelper.getInstance().setmContext(this);
        AppHelper.getInstance().setmContext(this);
        loaderLayout = findViewById(R.id.loader);
        TYPE = getIntent().getStringExtra("type");
        // getIntExtra falls back to 0 when no "courseID" is present, so the request is then made
        // for course "0".
        COURSE_ID = String.valueOf(getIntent().getIntExtra("courseID", 0));
        // May be null when the extra is absent; getCourseDetails checks for null before reading
        // its thumbnail, and onItemclicked forwards it as it is.
        elementEnrolledCourses = (ElementEnrolledCourses) getIntent().getSerializableExtra("elementEnrolledCourses");
        elementLessons = new ArrayList<>();
    }

    /**
     * Does nothing until a successful getCourseDetails response has set selectedCourseDetails, so
     * the header texts keep their layout defaults before that.
     */
    public void setViews() {
        if (selectedCourseDetails != null) {
            TextView tvActivtyRecommendedListCourseTitle, tvActivityLessonDescription, tvElementCWInstructorName;
            tvActivtyRecommendedListCourseTitle = findViewById(R.id.tvActivtyRecommendedListCourseTitle);
            tvActivityLessonDescription = findViewById(R.id.tvActivityLessonDescription);
            tvElementCWInstructorName = findViewById(R.id.tvElementCWInstructorName);
            tvActivtyRecommendedListCourseTitle.setText(selectedCourseDetails.getCourseName());
            tvActivityLessonDescription.setText(selectedCourseDetails.getDescription());
            tvElementCWInstructorName.setText(selectedCourseDetails.getInstructorName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps exactly one registration while the
        // screen is in the foreground.
        registerNetworkBroadcastForNougat();
        // Set again on every resume, not only in onCreate, so download callbacks reach this
        // activity whenever it returns to the foreground.
        DownloadHelper.getInstance().setDownloadListener(this);
        // The flag is cleared before fetching, so one raised flag causes one reload; when the flag
        // is false the current list is left as it is.
        if (AppHelper.getInstance().needUpdateForEnrollcourse) {
            AppHelper.getInstance().needUpdateForEnrollcourse = false;
            getCourseDetails();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkReceiver);
    }

    private void registerNetworkBroadcastForNougat() {
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this variant can be called more than once without crashing.
     */
    protected void unregisterNetworkChanges() {
        try {
            if (mNetworkReceiver != null)
                unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the shimmer, asks AppHelper for the course, and hides the shimmer first thing on both
     * the success and the failure callback. initAdapter reads AppHelper.getEnrollCoursegroupSet()
     * directly, so the list is only as current as that map is when the response arrives.
     */
    public void getCourseDetails() {
        Log.e("CourseType", TYPE);
        showLoader();
        AppHelper.getInstance().getCourseDetails(TYPE, COURSE_ID, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideLoader();
                try {
                    if (response.body() == null) {
                        return;
                    }
                    // The body stream can be read only once; a read error lands in the IOException
                    // catch below and leaves the screen unchanged.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.e("COURSE", String.valueOf(jsonObject));
                    if (Integer.parseInt(jsonObject.getString("status")) == -10) {
                        // session expired: reset login state and return to the login screen
                        SharedPreferences preferences = getSharedPreferences("Qalam", MODE_PRIVATE);
                        // Two separate editors, each written with a blocking commit, so both
                        // values are stored before the login screen starts.
                        preferences.edit().putInt("loginSession", 0).commit();
                        preferences.edit().putBoolean("sessionexpired", true).commit();
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so back from
                        // the login screen cannot return here; finish ends this screen as well.
                        startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    } else {
                        selectedCourseDetails = AppHelper.getInstance().parseCourseDetails(jsonObject, response);
                        ImageView ivActivityRecommendedCoursesImage;
                        ivActivityRecommendedCoursesImage = findViewById(R.id.ivActivityRecommendedCoursesImage);
                        // The course thumbnail is used only when an enrolled course was passed in
                        // and its URL is non-empty; otherwise the noimage drawable fills the view
                        // directly.
                        if (elementEnrolledCourses != null && !elementEnrolledCourses.getThumbnail_url().isEmpty()) {
                            Picasso.with(context)
                                    .load(elementEnrolledCourses.getThumbnail_url())
                                    .error(R.drawable.noimage)
                                    .placeholder(R.drawable.noimage)
                                    .into(ivActivityRecommendedCoursesImage);
                        } else {
                            Picasso.with(context)
                                    .load(R.drawable.noimage)
                                    .error(R.drawable.noimage)
                                    .placeholder(R.drawable.noimage)
                                    .into(ivActivityRecommendedCoursesImage);
                        }
                        setViews();
                        initAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("COURSEerror", "" + t.getMessage());
                hideLoader();
            }
        });
    }


    /**
     * Reuses one SectionedRecyclerViewAdapter across reloads, emptying it instead of replacing it,
     * and adds one section per map entry in the map's iteration order. Each entry's list must hold
     * at least one lesson, because the chapter key comes from its first element. Example: entries
     * "A" and "B" with lastExpandedItem "B" give section 0 "A" with no lessons and section 1 "B"
     * holding B's lessons.
     */
    private void initAdapter() {
        if (sectionAdapter == null) {
            sectionAdapter = new SectionedRecyclerViewAdapter();
        } else {
            sectionAdapter.removeAllSections();
        }
        List<CourseGroupDataSource> dataSourcesList = new ArrayList<>();
        int section = 0;

        Set<Map.Entry<String, List<ElementLessons>>> entries = AppHelper.getInstance().getEnrollCoursegroupSet().entrySet();
        for (Map.Entry<String, List<ElementLessons>> item : entries) {
            ElementLessons lesson = item.getValue().get(0);
            CourseGroupDataSource dataSource = new CourseGroupDataSource();
            // The group section id is both the title and the section key, which the
            // getSection(getGroupSectionID()) lookups in reloadCells and onDownloadSucess rely on.
            dataSource.setChapterTitle(lesson.getGroupSectionID());
            // only the last expanded chapter gets its lessons filled in
            if (!TextUtils.isEmpty(AppHelper.getInstance().lastExpandedItem) &&
                    AppHelper.getInstance().lastExpandedItem.equals(lesson.getGroupSectionID())) {
                Log.d("adapter", "datasource " + item.getValue());
                dataSource.setLessonsList(item.getValue());
            }
            // Position counts from 0 in iteration order and is what onSectionItemclicked later
            // receives to put an expanded section back in the same slot.
            dataSource.setPosition(section);
            CourseGroupAdapter adapter = new CourseGroupAdapter(this, dataSource, this);
            sectionAdapter.addSection(section, dataSource.getChapterTitle(), adapter);
            section++;
        }
        groupDataSourcesList = dataSourcesList;
        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise, so the RecyclerView is only touched from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh layout manager is attached on every rebuild along with the same adapter
                // instance.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerViewLessons.setLayoutManager(layoutManager);

                recyclerViewLessons.setAdapter(sectionAdapter);
                sectionAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemclicked(View view, int position, ElementLessons selectedItem) {
        if (view instanceof LinearLayout && (Integer) view.getTag() == 101) {
            Log.e("download", "downloadIconClicked");
            downloadLesson(selectedItem);
        } else {
            // Clears the stored "lesson_arr" value and marks the lesson as not coming from the
            // offline list before the details screen starts.
            getSharedPreferences("Qalam", MODE_PRIVATE).edit().putString("lesson_arr", "").commit();
            AppHelper.getInstance().isFromOfflineList = false;
            if (selectedCourseDetails != null) {
                AppHelper.getInstance().liveLesson = selectedCourseDetails.getLive_lesson();
            }
            // The lesson and course are handed over twice, through AppHelper fields and through
            // intent extras; ElementLessons goes as a Parcelable, so it must implement Parcelable
            // for the cast to succeed.
            AppHelper.getInstance().elementLessons = selectedItem;
            AppHelper.getInstance().elementEnrolledCourses = elementEnrolledCourses;
            startActivity(new Intent(context, ActivityEnrolledLessonsDetails.class)
                    .putExtra("elementLessons", (Parcelable) selectedItem)
                    .putExtra("elementEnrolledCourses", elementEnrolledCourses));
        }
    }

    @Override
    public void onSectionItemclicked(int position, String selectedItemKey) {
        // The key must name an existing section, because its lesson list is read without a null
        // check.
        CourseGroupAdapter section = (CourseGroupAdapter) sectionAdapter.getSection(selectedItemKey);
        List<ElementLessons> selectedItemList = AppHelper.getInstance().getEnrollCoursegroupSet().get(selectedItemKey);
        if (selectedItemList != null)
            Log.e("lessonItemSize", String.valueOf(selectedItemList.size()));
        if (section.getLessionItems().size() == 0) {
            AppHelper.getInstance().lastExpandedItem = selectedItemKey;
            CourseGroupDataSource item = new CourseGroupDataSource();
            item.setChapterTitle(selectedItemKey);
            item.setExpand(true);
            item.setPosition(position);
            item.setLessonsList(selectedItemList);
            sectionAdapter.addSection(position, selectedItemKey,
                    new CourseGroupAdapter(this, item, this));
        } else {
            AppHelper.getInstance().lastExpandedItem = "";
            section.setLessionItems(new ArrayList<ElementLessons>());
        }
        sectionAdapter.notifyDataSetChanged();
    }


    /**
     * Paired with hideLoader, which stops the shimmer before hiding it again.
     */
    private void showLoader() {
        loaderLayout.setVisibility(View.VISIBLE);
        loaderLayout.showShimmer(true);
    }

    private void hideLoader() {
        loaderLayout.showShimmer(false);
        loaderLayout.setVisibility(View.GONE);
    }

    /**
     * Chooses among three actions: a saved lesson asks before deleting, a lesson already
     * downloading is cancelled at once without a dialog, and any other lesson goes to the download
     * dialog only when AppHelper allows it and there is free space. A lesson that is not allowed
     * gets no message.
     */
    public void downloadLesson(ElementLessons selectedItem) {
        if (selectedItem.getSavedInLocally() == true) {
            askDeletePermission(selectedItem);
        } else {
            Boolean isDownloading = DownloadHelper.getInstance().isDownloading(selectedItem);
            Log.d("isDownloading", String.valueOf(isDownloading));
            if (isDownloading) {
                DownloadProgress progress = DownloadHelper.getInstance().getProgress(selectedItem);
                if (progress != null) {
                    String downloadId = DownloadHelper.getInstance().getDownloadId(selectedItem);
                    DownloadHelper.getInstance().cancelVideoDownload(downloadId, progress.getRequestId());
                    Toast.makeText(this, getResources().getString(R.string.cancel_download), Toast.LENGTH_SHORT).show();
                }
                // Returns even when no progress record is found, so a lesson marked as downloading
                // never falls through to a new download.
                return;
            } else {
                if (AppHelper.getInstance().isDownloadAllow(selectedItem)) {
                    if (AppHelper.getInstance().hasFreeSpace()) {
                        askdownloadPermission(selectedItem);
                    } else {
                        AppHelper.getInstance().showNoSpaceAlert(this);
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread, finds the lesson's section by its group id and its row through
     * getLessionPos, flips savedInLocally to the opposite of isDelete and redraws only that row. A
     * missing section or a negative position ends the update without a toast; Prograssbar is
     * hidden only on the download path.
     */
    private void reloadCells(ElementLessons selectedItem, Boolean isDelete) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CourseGroupAdapter section = (CourseGroupAdapter) sectionAdapter.getSection(selectedItem.getGroupSectionID());
                if (section != null) {
                    int pos = section.getLessionPos(selectedItem);
                    Log.d("reloadCells ", "Sectionkey " + selectedItem.getGroupSectionID());
                    Log.d("reloadCells ", "pos " + pos);
                    if (pos < 0) {
                        return;
                    }
                    ElementLessons item = section.getLessionItems().get(pos);
                    item.setSavedInLocally(!isDelete);
                    section.getLessionItems().set(pos, item);
                    sectionAdapter.getAdapterForSection(selectedItem.getGroupSectionID()).notifyItemChanged(pos);
                    if (!isDelete) {
                        Prograssbar.hideCustomProgress();
                    }
                    Toast.makeText(context, isDelete ? getResources().getString(R.string.download_removed_msg) : getResources().getString(R.string.download_success_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The dialog cannot be dismissed by touching outside it; "yes" removes the lesson through
     * DBHelper and then marks the row as not saved, "no" only closes it.
     */
    private void askDeletePermission(ElementLessons selectedItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.video_delete_permission)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dbHelper.deleteLesson(context, selectedItem);
                reloadCells(selectedItem, true);
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog customDialog = builder.create();
        customDialog.setTitle("");
        customDialog.show();
    }

    /**
     * When checkPermission returns false, a permission request or rationale has just been started
     * and this call stops, so the user has to tap download again after granting. Download state is
     * read again here, and the dialog either offers to cancel a running download or to queue a new
     * one.
     */
    private void askdownloadPermission(ElementLessons selectedItem) {
        if (!checkPermission()) {
            return;
        }
        Boolean isDownloading = DownloadHelper.getInstance().isDownloading(selectedItem);
        String message = isDownloading ? getResources().getString(R.string.cancel_download) : getResources().getString(R.string.download_permission);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (isDownloading) {
                    DownloadProgress progress = DownloadHelper.getInstance().getProgress(selectedItem);
                    if (progress != null) {
                        String downloadId = DownloadHelper.getInstance().getDownloadId(selectedItem);
                        DownloadHelper.getInstance().cancelVideoDownload(downloadId, progress.getRequestId());
                    }
                    return;
                } else {
                    // Queue entry fields: id "0", the lesson number, its title and status "wait".
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("id", "0");
                        jsonObject1.put("lessonId", selectedItem.getLessonNo());
                        jsonObject1.put("lesson_title", selectedItem.getTitle());
                        jsonObject1.put("status", "wait");
                        // The entry goes into the in-memory queue as "wait" with id "0" before the
                        // server has confirmed anything; a failed call takes it back.
                        AppHelper.getInstance().downloadQueueList.put(jsonObject1);
                        // Every row is redrawn as soon as the local queue changes, before the
                        // server reply below.
                        sectionAdapter.notifyDataSetChanged();
                        saveDownloadStatus(selectedItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog customDialog = builder.create();
        customDialog.setTitle("");
        customDialog.show();
    }

    /**
     * A null body is routed into onFailure with the HTTP code, so it gets the same rollback and
     * error banner. A reply whose status is "0" runs findAndUpdate, redraws and shows the server's
     * message; any other status asks AppHelper for the download id and the download queue list.
     * Example: {"status":"0","message":"m"} leads to the single alert showing "m".
     */
    private void saveDownloadStatus(ElementLessons selectedItem) {
        AppHelper.getInstance().saveDownloadQueue(selectedItem, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    JSONObject jobj = new JSONObject(response.body().string());
                    Log.d("saveDownloadStatus", String.valueOf(jobj));
                    // getString turns a numeric 0 into "0", so both a string and a number status
                    // match here; a reply with no status key takes the else branch.
                    if (jobj.has("status") && jobj.getString("status").equals("0")) {
                        if (selectedItem != null) {
                            AppHelper.getInstance().findAndUpdate(selectedItem);
                        }
                        sectionAdapter.notifyDataSetChanged();
                        String success_msg = jobj.getString("message");

                        AlertHelper.getInstance().showSingleModelAlert(context, "", success_msg);
                    } else {
                        AppHelper.getInstance().getDownloadID(selectedItem);
                        AppHelper.getInstance().getDownloadQueueList();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("saveDownloadStatus ", "onFailure " + t.getLocalizedMessage());
                // The server has not queued the lesson, so its local entry is taken back.
                AppHelper.getInstance().findAndUpdate(selectedItem);
                sectionAdapter.notifyDataSetChanged();
                onDownloadFailed();
            }
        });
    }


    /**
     * Returns true at once below API 23, where storage access is granted at install time. On newer
     * versions it returns true only if the permission is already held; otherwise it either shows a
     * rationale dialog whose "yes" starts the request or requests directly, and returns false in
     * both cases, the answer arriving later in onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle(getResources().getString(R.string.permission_necessary));
                    alertBuilder.setMessage(getResources().getString(R.string.write_storage_permission));
                    alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ActivityCourseDetails.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions(ActivityCourseDetails.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                }
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                }
            }
            break;
        }
    }

    @Override
    public void onDownloadStart(DownloadProgress progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sectionAdapter == null) {
                    return;
                }
                if (progress == null) {
                    return;
                }
                CourseGroupAdapter section = (CourseGroupAdapter) sectionAdapter.getSection(progress.getSectionKey());
                if (section != null) {
                    int pos1 = section.getPosition(progress);
                    sectionAdapter.getAdapterForSection(progress.getSectionKey()).notifyItemChanged(pos1);
                }
            }
        });
    }

    @Override
    public void onDownloadSucess(ElementLessons selectedItem) {
        Log.d("onDownloadSucess", "true" + selectedItem.getGroupSectionID());
        if (sectionAdapter == null)
            return;
        CourseGroupAdapter section = (CourseGroupAdapter) sectionAdapter.getSection(selectedItem.getGroupSectionID());
        if (section != null) {
            for (ElementLessons item : section.getLessionItems()) {
                if (item.getCourse_id().equals(selectedItem.getCourse_id()) && item.getLessonNo().equals(selectedItem.getLessonNo())) {
                    reloadCells(selectedItem, false);
                    break;
                }
            }
        }
    }

    @Override
    public void onDownlaodSucess(String type) {
        if (type.equals("pdf")) {
            if (!isFinishing())
                AlertHelper.getInstance().dismissLoader();
            Toast.makeText(this, "file has been successfully downloaded ", Toast.LENGTH_SHORT).show();
        }
        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDownloadFailed() {//error case
        runOnUiThread(new Runnable() {
            public void run() {
                Sneaker.with(ActivityCourseDetails.this)
                        .setTitle(getResources().getString(R.string.network_error))
                        .setMessage(getResources().getString(R.string.download_failed), R.color.colorWhite)
                        .setDuration(2000)
                        .setCornerRadius(10, 5)
                        .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .sneak(R.color.error);
            }
        });
    }

    @Override
    public void onDownloadCancelled() {
        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProgress(DownloadProgress progress) {
        Log.d("download", "onprogress" + progress.toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sectionAdapter == null)
                    return;
                // Looked up as the library's base Section type, since only its adapter is needed
                // here.
                Section section = sectionAdapter.getSection(progress.getSectionKey());
                if (section != null) {
                    sectionAdapter.getAdapterForSection(section).notifyAllItemsChanged();
                }

            }
        });
    }
}
