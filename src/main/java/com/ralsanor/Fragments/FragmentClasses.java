/*
 * Shows a student's course downloads in two tabs. The progress tab is driven by AppHelper's
 * download queue. The completed tab lists classes read from the local database by DBHelper on a
 * worker thread. onResume registers the fragment as the DownloadHelper listener and picks a tab by
 * network availability; onPause clears the listener, and download callbacks refresh the progress
 * adapter. Row clicks check AppHelper.canWatchDownloadVideo and either show a top-up message
 * leading to ActivityPayNow or open the downloaded lessons, while delete asks for confirmation
 * before removing lessons and class from the database. getEnrolledCourses separately fetches
 * enrolled courses over Retrofit into views looked up in the host activity.
 */
package com.ralsanor.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.irozon.sneaker.Sneaker;
import com.irozon.sneaker.interfaces.OnSneakerDismissListener;
import com.ralsanor.Adapter.AdapterDownloadedCourses;
import com.ralsanor.Adapter.AdapterEnrolledCourses;
import com.ralsanor.Element.CourseDetails;
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.db.DBHelper;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.net.ActivityCourseDetails;
import com.ralsanor.net.ActivityDownloadClassDetails;
import com.ralsanor.net.ActivityPayNow;
import com.ralsanor.net.DownloadedListActivity;
import com.ralsanor.net.MainActivity;
import com.ralsanor.net.R;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentClasses extends Fragment implements AdapterEnrolledCourses.DashboardListeners, DownloadHelper.DownloadListener, AdapterDownloadedCourses.DownloadedListener {
    /**
     * Set to the host activity in onCreateView. The database loader, the Sneaker messages and
     * getEnrolledCourses all dereference it, so they rely on onCreateView having run.
     */
    Activity context;
    private RecyclerView classListview;
    private AdapterEnrolledCourses adapterEnrolledCourses;
    private AdapterDownloadedCourses adapterDownloadedCourses;
    UserService userService;
    /**
     * Backs adapterEnrolledCourses in both tabs. rowClick and askDeletePermission index it by
     * adapter position, so its order must match what the adapter shows.
     */
    private List<CourseDetails> classDetailsList = new ArrayList<>();
    /**
     * Replaced wholesale by loadOfflineDetails with the database result; onItemClicked indexes it
     * by position in the downloaded-classes list.
     */
    private List<ElementEnrolledCourses> enrolledCoursesList = new ArrayList<>();
    private View rootView;
    private RecyclerView recylerEnrollecClasses;
    private TextView completeIndicator;
    private TextView progressIndicator;
    private TextView onProgressBtn;
    private TextView onCompleteBtn;
    private TextView defaultLabel;
    private LinearLayout llActivityNoEnrolledCoursesFound;
    /**
     * Once a top-up message has been shown, later taps on locked rows return early until onResume
     * resets the flag, which keeps messages from stacking.
     */
    private Boolean itemClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_classes, container, false);
        try {
            context = getActivity();
            rootView = inflater.inflate(R.layout.fragment_classes, container, false);
            classListview = rootView.findViewById(R.id.rvFragmentClassesEnrolledCourses);
            recylerEnrollecClasses = rootView.findViewById(R.id.rvFragmentClassesEnrolled);
            progressIndicator = rootView.findViewById(R.id.progressIndicator);
            completeIndicator = rootView.findViewById(R.id.completeIndicator);
            classListview.setLayoutManager(new LinearLayoutManager(getContext()));
            recylerEnrollecClasses.setLayoutManager(new LinearLayoutManager(getContext()));
            llActivityNoEnrolledCoursesFound = rootView.findViewById(R.id.llActivityNoEnrolledCoursesFound);
            onProgressBtn = rootView.findViewById(R.id.progressListBtn);
            onCompleteBtn = rootView.findViewById(R.id.completeListBtn);
            defaultLabel = rootView.findViewById(R.id.defaultLabel);

            // The two tab labels switch between the progress list and the completed list; each
            // refresh also recolors the labels and moves the underline indicator.
            onProgressBtn.setOnClickListener(view -> {
                refreshOnProgressList();
            });
            onCompleteBtn.setOnClickListener(view -> {
                refreshOncompleteList();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("offline", "onresume");
        itemClicked = false;
        // Registered here and cleared in onPause, so download callbacks update this fragment only
        // while it is resumed.
        addDownloadListener();
        // With no network, the tab bar is hidden and only completed downloads are shown. With a
        // network, every resume reselects the progress tab.
        if (!AppHelper.getInstance().isNetworkAvailable(getContext())) {
            rootView.findViewById(R.id.tabs).setVisibility(View.GONE);
            refreshOncompleteList();
        } else {
            rootView.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            refreshOnProgressList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        removeDownloadListener();
    }

    private void addDownloadListener() {
        DownloadHelper.getInstance().setDownloadListener(this);
    }

    private void removeDownloadListener() {
        DownloadHelper.getInstance().setDownloadListener(null);
    }

    /**
     * setupAdapter must run before loadOfflineDetails, because the posted result calls
     * adapterDownloadedCourses.refresh on the adapter created here.
     */
    private void refreshOncompleteList() {
        onCompleteBtn.setTextColor(getResources().getColor(R.color.colorBlack));
        onProgressBtn.setTextColor(getResources().getColor(R.color.light_grey));
        progressIndicator.setVisibility(View.INVISIBLE);
        completeIndicator.setVisibility(View.VISIBLE);
        setupAdapter();
        loadOfflineDetails();
    }

    private void refreshOnProgressList() {
        // Called before loadOnProgressList, which decides between the placeholder and the list
        // from AppHelper's downloadQueueList length.
        AppHelper.getInstance().getDownloadQueueList();
        onCompleteBtn.setTextColor(getResources().getColor(R.color.light_grey));
        onProgressBtn.setTextColor(getResources().getColor(R.color.colorBlack));
        progressIndicator.setVisibility(View.VISIBLE);
        completeIndicator.setVisibility(View.INVISIBLE);
        loadOnProgressList();
    }


    /**
     * Recreates both adapters over the current lists each time the completed tab is selected. The
     * isProgressList flag tells adapterEnrolledCourses to render completed rows, and this fragment
     * receives row, delete and item clicks.
     */
    private void setupAdapter() {
        adapterEnrolledCourses = new AdapterEnrolledCourses(classDetailsList, getContext(), this);
        adapterEnrolledCourses.isProgressList = false;
        classListview.setAdapter(adapterEnrolledCourses);
        adapterEnrolledCourses.notifyDataSetChanged();

        adapterDownloadedCourses = new AdapterDownloadedCourses(enrolledCoursesList, getContext(), this);
        adapterDownloadedCourses.setOnClickListener(this);
        recylerEnrollecClasses.setAdapter(adapterDownloadedCourses);
        adapterDownloadedCourses.notifyDataSetChanged();
    }

    /**
     * Replaces the enrolled-courses adapter with one in progress mode. It then chooses the view
     * from the queue size: an empty queue shows the placeholder text, and otherwise only
     * classListview is shown, filled through refresh with classDetailsList.
     */
    public void loadOnProgressList() {
        adapterEnrolledCourses = new AdapterEnrolledCourses(getContext());
        adapterEnrolledCourses.isProgressList = true;
        classListview.setAdapter(adapterEnrolledCourses);
        adapterEnrolledCourses.notifyDataSetChanged();
        if (AppHelper.getInstance().downloadQueueList.length() == 0) {
            classListview.setVisibility(View.GONE);
            recylerEnrollecClasses.setVisibility(View.GONE);
            llActivityNoEnrolledCoursesFound.setVisibility(View.VISIBLE);
            defaultLabel.setVisibility(View.VISIBLE);
            defaultLabel.setText("There are no videos on downloading progress");
        } else {
            defaultLabel.setVisibility(View.GONE);
            classListview.setVisibility(View.VISIBLE);
            recylerEnrollecClasses.setVisibility(View.GONE);
            adapterEnrolledCourses.refresh(classDetailsList);
            llActivityNoEnrolledCoursesFound.setVisibility(View.GONE);
        }
    }

    public void loadOfflineDetails() {
        // Each call creates a single-thread executor for the database read and posts the result
        // back through a main-looper Handler, since the views may only be touched on the main
        // thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            DBHelper dbHelper = new DBHelper(context);
            // The field is reassigned on the worker thread and then read by the runnable posted to
            // the main thread.
            enrolledCoursesList = dbHelper.getClasses();
            handler.post(() -> {
                // An empty database result shows the no-offline-courses text. Otherwise only the
                // downloaded-classes RecyclerView is visible, refreshed with the new list.
                if (enrolledCoursesList.size() == 0) {
                    classListview.setVisibility(View.GONE);
                    recylerEnrollecClasses.setVisibility(View.GONE);
                    llActivityNoEnrolledCoursesFound.setVisibility(View.VISIBLE);
                    defaultLabel.setVisibility(View.VISIBLE);
                    defaultLabel.setText(context.getString(R.string.no_offline_courses));
                } else {
                    classListview.setVisibility(View.GONE);
                    recylerEnrollecClasses.setVisibility(View.VISIBLE);
                    adapterDownloadedCourses.refresh(enrolledCoursesList);
                    defaultLabel.setVisibility(View.GONE);
                }
            });
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs only when MainActivity.clickedType is 1. It hides the soft keyboard, creates the
        // Retrofit service and calls initFragment, whose body is empty.
        if (MainActivity.clickedType == 1) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            userService = APIClient.getInterface();
            initFragment();
        }
    }

    /**
     * Looks up its views from the host activity rather than rootView and shows the shimmer
     * placeholder while loading. It then requests enrolled courses with the AppHelper token, the
     * student_id stored in the "Qalam" preferences (an empty string when absent) and the telecom
     * value.
     */
    private void getEnrolledCourses() {
        try {
            Log.d("FragmentClasses", "getEnrolledCourses ..");
            final ShimmerFrameLayout shimmer_view_container = context.findViewById(R.id.shimmer_view_container);
            shimmer_view_container.startShimmer();
            shimmer_view_container.showShimmer(true);
            shimmer_view_container.setVisibility(View.VISIBLE);
            SharedPreferences sharedpreferences = context.getSharedPreferences("Qalam", Context.MODE_PRIVATE);
            final RecyclerView recyclerView = context.findViewById(R.id.rvFragmentClassesEnrolledCourses);
            final LinearLayout llActivityNoEnrolledCoursesFound = context.findViewById(R.id.llActivityNoEnrolledCoursesFound);
            llActivityNoEnrolledCoursesFound.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            userService = APIClient.getInterface();
            AppHelper appHelper = AppHelper.getInstance();
            Call<ResponseBody> call = userService.get_enrol_courses(appHelper.getToken(), sharedpreferences.getString("student_id", ""), appHelper.getTelecom());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    // For a non-successful HTTP response nothing runs, so the shimmer stays
                    // visible and neither the list nor the empty layout is shown.
                    if (response.isSuccessful()) {
                        try {
                            shimmer_view_container.stopShimmer();
                            shimmer_view_container.showShimmer(false);
                            shimmer_view_container.setVisibility(View.GONE);

                            String responseResult = response.body().string();
                            Log.e("response...-- ", "-->" + responseResult);
                            JSONObject resultObj = new JSONObject(responseResult);
                            // Only status 1 is treated as success. invoice_status is written with
                            // commit, which saves the preferences synchronously before parsing
                            // continues.
                            if (resultObj.getInt("status") == 1) {
                                int invoiceStatus = resultObj.getInt("invoice_status");
                                sharedpreferences.edit().putInt("invoice_status", resultObj.getInt("invoice_status")).commit();
                                List<ElementEnrolledCourses> elementEnrolledCourses = new ArrayList<>();
                                JSONArray resultArray = resultObj.getJSONArray("result");
                                if (resultArray.length() > 0) {
                                    ElementEnrolledCourses mElementEnrolledCourses;
                                    for (int i = 0; i < resultArray.length(); i++) {
                                        JSONObject classJsonObject = resultArray.getJSONObject(i);

                                        // Any missing key throws a JSONException that the catch
                                        // below only logs, so one malformed course leaves the
                                        // whole list unshown. The lessons and comments arrays are
                                        // kept as JSON strings.
                                        mElementEnrolledCourses = new ElementEnrolledCourses(
                                                classJsonObject.getInt("id"),
                                                classJsonObject.getString("courseName"),
                                                classJsonObject.getString("shortDescription"),
                                                classJsonObject.getString("description"),
                                                classJsonObject.getString("instructorId"),
                                                classJsonObject.getString("classId"),
                                                classJsonObject.getString("className"),
                                                classJsonObject.getString("classDesc"),
                                                classJsonObject.getString("instructorName"),
                                                classJsonObject.getString("videoUrl"),
                                                classJsonObject.getString("thumbnail_url"),
                                                classJsonObject.getJSONArray("lessons").toString(),
                                                classJsonObject.getJSONArray("comments").toString()
                                        );
                                        elementEnrolledCourses.add(mElementEnrolledCourses);
                                    }

                                    recyclerView.setVisibility(View.VISIBLE);
                                    // The anonymous listener captures elementEnrolledCourses, so a
                                    // click position indexes the same list the adapter was built
                                    // from.
                                    AdapterEnrolledCourses mAdapter = new AdapterEnrolledCourses(context, elementEnrolledCourses, new AdapterEnrolledCourses.DashboardListeners() {
                                        @Override
                                        public void rowClick(View v, int pos) {
                                            ElementEnrolledCourses courses = elementEnrolledCourses.get(pos);
                                            Log.d("course details ", " " + courses.toString());
                                            // The course id is an int here and is converted to a
                                            // String for canWatchDownloadVideo.
                                            if (!AppHelper.getInstance().canWatchDownloadVideo(String.valueOf(courses.getId()))) {
                                                Sneaker.with((ViewGroup) context.findViewById(R.id.llSocialIconsLayout))
                                                        .setTitle("Error")
                                                        .setMessage(context.getResources().getString(R.string.you_need_to_topup), R.color.colorWhite)
                                                        .setDuration(2000)
                                                        .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                                        .setCornerRadius(10, 5)
                                                        .setOnSneakerDismissListener(new OnSneakerDismissListener() {
                                                            @Override
                                                            public void onDismiss() {
                                                                // Dismissing the message opens ActivityPayNow
                                                                // directly, without the network check that rowClick
                                                                // performs.
                                                                startActivity(new Intent(getActivity(), ActivityPayNow.class));
                                                            }
                                                        })
                                                        .sneak(R.color.error);
                                            } else {
                                                // Setting clickedType to 0 before opening the
                                                // details screen makes onStart skip its branch when
                                                // the user comes back.
                                                MainActivity.clickedType = 0;
                                                courses = elementEnrolledCourses.get(pos);
                                                context.startActivity(new Intent(context, ActivityCourseDetails.class).putExtra("elementEnrolledCourses", courses));
                                            }
                                        }

                                        @Override
                                        public void onDeleteClicked(int pos) {
                                        }

                                    });
                                    //use a linear layout manager
                                    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    recyclerView.setAdapter(mAdapter);
                                    recyclerView.setLayoutManager(mLayoutManager);
                                } else {
                                    llActivityNoEnrolledCoursesFound.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llActivityNoEnrolledCoursesFound.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    // Covers transport failures only; the shimmer started above is not stopped on
                    // this path.
                    Sneaker.with((ViewGroup) context.findViewById(R.id.llSocialIconsLayout))
                            .setTitle("Error!!")
                            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setMessage("" + getResources().getString(R.string.network_error))
                            .setCornerRadius(10, 5)
                            .sneakError();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void initFragment() {
    }

    @Override
    public void rowClick(View v, int pos) {
        Log.d("setupAdapter", "init");
        // Checks access by the id of the course at this position in classDetailsList.
        if (!AppHelper.getInstance().canWatchDownloadVideo(classDetailsList.get(pos).getId())) {
            if (itemClicked) {
                return;
            }
            itemClicked = true;
            Sneaker.with((ViewGroup) context.findViewById(R.id.llSocialIconsLayout))
                    .setTitle("Error")
                    .setMessage(context.getResources().getString(R.string.you_need_to_topup), R.color.colorWhite)
                    .setDuration(2000)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setCornerRadius(10, 5)
                    .setOnSneakerDismissListener(new OnSneakerDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Network availability is checked when the message is dismissed, not
                            // when the row is tapped, so the result reflects the state at
                            // dismissal.
                            if (AppHelper.getInstance().isNetworkAvailable(getActivity())) {
                                startActivity(new Intent(getActivity(), ActivityPayNow.class));
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .sneak(R.color.error);
        } else {
            // An accessible course opens the downloaded-lessons screen, which receives the course
            // id under "course_id".
            Intent data = new Intent(getActivity(), DownloadedListActivity.class);
            data.putExtra("course_id", classDetailsList.get(pos).getId());
            getActivity().startActivity(data);
        }
    }

    @Override
    public void onDeleteClicked(int pos) {
        askDeletePermission(pos);
    }


    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must answer. Yes deletes
     * every lesson stored for the course, then the class record, then reloads the completed tab;
     * No does nothing.
     */
    private void askDeletePermission(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.video_delete_permission))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DBHelper dbHelper = new DBHelper(getContext());
                        CourseDetails courseDetails = classDetailsList.get(position);
                        // Lessons are deleted one by one before deleteClass, so the class row is
                        // removed only after its lessons have been processed.
                        List<ElementLessons> elementLessons = dbHelper.getAllLessionbyId(courseDetails.getId());
                        for (ElementLessons lessons : elementLessons) {
                            dbHelper.deleteLesson(getContext(), lessons);
                        }
                        dbHelper.deleteClass(courseDetails.getId());
                        refreshOncompleteList();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.setTitle("");
        alert11.show();
    }

    @Override
    public void onDownloadStart(DownloadProgress progress) {

    }

    @Override
    public void onDownloadCancelled() {

    }

    @Override
    public void onDownloadSucess(ElementLessons lessons) {
        // A finished lesson is passed to AppHelper.findAndUpdate; this callback does not refresh
        // any list.
        AppHelper.getInstance().findAndUpdate(lessons);
    }

    @Override
    public void onDownlaodSucess(String msg) {
        // The String-argument success callback is the one that rebuilds the progress list,
        // separate from the ElementLessons overload above.
        loadOnProgressList();
    }

    @Override
    public void onDownloadFailed() {

    }

    @Override
    public void onProgress(DownloadProgress progress) {
        // Progress updates run through runOnUiThread, so the adapter is notified on the main
        // thread whichever thread reports progress. The update is skipped once the fragment is
        // detached and getActivity returns null.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapterEnrolledCourses != null) {
                        adapterEnrolledCourses.notifyDataSetChanged();
                    }
                }
            });
    }

    @Override
    public void onItemClicked(View v, int pos) {
        // Indexes enrolledCoursesList, which loadOfflineDetails filled, and opens the class
        // details screen with the class id under "classID".
        ElementEnrolledCourses elementEnrolledCourses = enrolledCoursesList.get(pos);
        Intent intent = new Intent(getContext(), ActivityDownloadClassDetails.class);
        intent.putExtra("classID", elementEnrolledCourses.getClassId());
        startActivity(intent);
    }
}
