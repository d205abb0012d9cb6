/*
 * One adapter backs two lists, switched by the public isProgressList flag. The flag must be set
 * before holders are created, because onCreateViewHolder, onBindViewHolder and getItemCount all
 * branch on it. In course mode, rows come from courseDetails and each bind opens a DBHelper to
 * count the course's lessons. In queue mode, rows are JSON objects read by index from the shared
 * AppHelper.downloadQueueList, and download state comes from the DownloadHelper singleton.
 * Deleting a queue row cancels any active download for that lesson, removes it from AppHelper's
 * lists and notifies the removal. Each constructor fills a different subset of fields, and the
 * rest stay null.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.ralsanor.Element.CourseDetails;
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.Utils.CircleImageView;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.db.DBHelper;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows either course cards from courseDetails or, when isProgressList is true, the download queue
 * from AppHelper. The filter works on a separate courseList/unfilteredList pair.
 */
public class AdapterEnrolledCourses extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Data for course mode. It is set only by the third constructor or by refresh, and while it is
     * null getItemCount reports 0 through its catch.
     */
    private List<CourseDetails> courseDetails;
    private Filter courseFilter;
    /**
     * Full list kept for the filter. The constructor casts the passed list to ArrayList, so any
     * other List type throws ClassCastException there.
     */
    private ArrayList<ElementEnrolledCourses> unfilteredList;
    private List<ElementEnrolledCourses> courseList;
    private Context ctx;
    String searchText = "";
    public DashboardListeners onClickListener;

    /**
     * Sets only the context, so both the listener and the data stay null until refresh is called.
     */
    public AdapterEnrolledCourses(Context ctx) {
        this.ctx = ctx;
    }

    public AdapterEnrolledCourses(Context ctx, List<ElementEnrolledCourses> courseList, DashboardListeners onClickListener) {
        this.courseList = courseList;
        this.ctx = ctx;
        this.onClickListener = onClickListener;
        // courseList and unfilteredList start as the same list object; only publishResults makes
        // them differ.
        this.unfilteredList = (ArrayList<ElementEnrolledCourses>) courseList;

    }

    public AdapterEnrolledCourses(List<CourseDetails> courseDetails, Context ctx, DashboardListeners onClickListener) {
        this.ctx = ctx;
        this.courseDetails = courseDetails;
        this.onClickListener = onClickListener;
    }

    /**
     * Replaces the course list and rebinds every row with no per-item diff.
     */
    public void refresh(List<CourseDetails> courseDetails) {
        this.courseDetails = courseDetails;
        notifyDataSetChanged();
    }

    /**
     * Public mode switch read on every create, bind and count call. If it changes on a live
     * adapter, holders of the old type get cast to the new one in onBindViewHolder.
     */
    public boolean isProgressList = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The course layout is inflated first, then replaced by the lesson-row layout in queue
        // mode.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_enrolled_courses_list, parent, false);
        if (isProgressList) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_enroll_details, parent, false);
            return new ProgressViewHolder(v);
        }
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The JSON object at the same index in AppHelper's queue feeds the row. A JSONException
        // from a bad index or missing key is logged, and the row keeps its old contents.
        if (isProgressList) {
            try {
                bindOnProgressList(position, AppHelper.getInstance().downloadQueueList.getJSONObject(position), holder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        MyViewHolder myholder = (MyViewHolder) holder;
        CourseDetails lstData = courseDetails.get(position);
        // A new DBHelper is opened on every bind, and the lesson count is queried each time the
        // row scrolls into view.
        DBHelper db = new DBHelper(ctx);

        // A class description "Grade 7" and course name "Math" give "Grade 7: Math".
        String title = lstData.getClassDesc() + ": " + lstData.getCourseName();
        String count = "Lessons: " + db.countCourse(lstData.getId());

        myholder.tvElementContinueWatchingTitle.setText(title);
        myholder.tvElementEnrolledCoursesLessonNumber.setText(count);

        // Images load only while a network is available; offline both image views are hidden. An
        // empty URL skips the load, so a recycled holder keeps the previous row's image.
        if (AppHelper.getInstance().isNetworkAvailable(ctx)) {
            myholder.ivElementCWImage.setVisibility(View.VISIBLE);
            myholder.civElementCWUserImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(lstData.getThumbnail_url())) {
                Picasso.with(ctx).load(lstData.getThumbnail_url()).error(R.drawable.noimage).placeholder(R.drawable.noimage)
                        .into(myholder.ivElementCWImage);
            }
            if (!TextUtils.isEmpty(lstData.getInstructorAvatar())) {
                Picasso.with(ctx).load(lstData.getInstructorAvatar()).error(R.drawable.noimage).placeholder(R.drawable.noimage)
                        .into(myholder.civElementCWUserImage);
            }
        } else {
            myholder.ivElementCWImage.setVisibility(View.GONE);
            myholder.civElementCWUserImage.setVisibility(View.GONE);
        }

        myholder.tvElementCWInstructorName.setText("" + lstData.getInstructorName());
        myholder.tvElementCWType.setText("Instructor");
        myholder.llLinearLayoutWholeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("offline adater", "onclick");
                if (onClickListener != null) onClickListener.rowClick(v, position);
            }
        });
        // The delete button is hidden in course rows. Its lambda forwards the position captured at
        // bind time.
        myholder.deleteBtn.setVisibility(View.GONE);
        myholder.deleteBtn.setOnClickListener(v -> {
            onClickListener.onDeleteClicked(position);
        });
    }

    /**
     * Fills a queue row from one download-queue JSON object. "lesson_title" and "id" are required,
     * and getString throws JSONException if either is missing. "lesson_duration" is optional and
     * defaults to "0", which is shown as "00 : 00".
     */
    private void bindOnProgressList(int position, JSONObject object, RecyclerView.ViewHolder holder) throws JSONException {
        ProgressViewHolder myholder = (ProgressViewHolder) holder;
        String title = object.getString("lesson_title");
        String duration = "0";
        if (object.has("lesson_duration")) {
            duration = object.getString("lesson_duration");
        }

        // The lesson id is the key for DownloadHelper's active-download map, its progress lookups
        // and AppHelper's removeFromDownloadList.
        String lessionId = object.getString("id");

        myholder.tvElementDetailsNo.setText((position + 1) + ".");
        myholder.tvElementLessonDetailsName.setText(title);

        if (!duration.isEmpty()) {
            // Minutes and seconds: 3725 seconds gives "62 : 05".
            int totalSecs = Integer.parseInt(duration);
            int minutes = totalSecs / 60;
            int seconds = totalSecs % 60;
            String timer = String.format("%02d : %02d", minutes, seconds);
            myholder.tvElementLessonDetailsTime.setText(timer);
        } else {
            myholder.tvElementLessonDetailsTime.setText("-----");
        }

        // Reads getAdapterPosition at click time rather than the bound position, so a tap after
        // deletions above reports the row's current index. It is -1 (NO_POSITION) while the row is
        // being removed.
        myholder.llMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) onClickListener.rowClick(v, myholder.getAdapterPosition());
            }
        });
        myholder.deleteBtn.setVisibility(View.VISIBLE);
        // Delete runs in this order: cancel the active download if there is one, drop the id from
        // AppHelper's download list, remove the JSON entry at this row's position, then tell
        // RecyclerView the row is gone. getItemCount reads the array length live, so the count
        // already matches when the notify runs.
        myholder.deleteLayoutView.setOnClickListener(v -> {
            // A null entry means the lesson has no running download, so only the queue entries are
            // removed.
            DownloadProgress videoDownloadStatus = DownloadHelper.getInstance().getActiveDownloadList().get(lessionId);
            if (videoDownloadStatus != null) {
                DownloadHelper.getInstance().cancelVideoDownload(lessionId, videoDownloadStatus.getRequestId());
            }
            AppHelper.getInstance().removeFromDownloadList(lessionId);
            // Removes by the row's current position, since rows below a removed one are moved up
            // without being rebound.
            AppHelper.getInstance().downloadQueueList.remove(myholder.getAdapterPosition());

            notifyItemRemoved(myholder.getAdapterPosition());
        });
        // When no download is running, this icon is replaced with download_queue below; when one
        // is running, it is hidden.
        myholder.actionBtnView.setImageResource(R.drawable.ic_download);
        myholder.downloadLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) onClickListener.rowClick(v, myholder.getAdapterPosition());
            }
        });

        myholder.downloadLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) onClickListener.rowClick(v, myholder.getAdapterPosition());
            }
        });
        // Download state is looked up by the lesson id string, not by a lesson object.
        Boolean isDownloading = DownloadHelper.getInstance().isDownloading(lessionId);
        if (isDownloading) {
            myholder.actionBtnView.setVisibility(View.GONE);

            myholder.downloadButtonProgress.setVisibility(View.VISIBLE);
            DownloadProgress progres = DownloadHelper.getInstance().getProgress(lessionId);
            // If there is no progress object, the bar keeps the value the recycled holder last
            // showed.
            if (progres != null) {
                myholder.downloadButtonProgress.setProgress(progres.getProgressVal());
            }
        } else {
            myholder.downloadButtonProgress.setVisibility(View.GONE);
            myholder.actionBtnView.setVisibility(View.VISIBLE);
            myholder.actionBtnView.setImageResource(R.drawable.download_queue);
        }
    }

    @Override
    public int getItemCount() {
        try {
            if (isProgressList) {
                // Length is read live from AppHelper's shared array, so rows removed by the delete
                // handler drop out of the count.
                return AppHelper.getInstance().downloadQueueList.length();
            }
            return courseDetails.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Restores the full list and clears the stored query. It makes no notify call, so the caller
     * must refresh the view.
     */
    public void resetData() {
        this.courseList = unfilteredList;
        this.searchText = "";
    }

    /**
     * Returns courseList, which after filtering is the filtered subset rather than unfilteredList.
     */
    public List<ElementEnrolledCourses> getFullList() {
        return courseList;
    }

    @Override
    public Filter getFilter() {
        // Created on first request, then the same instance is reused for every later query.
        if (courseFilter == null) {
            courseFilter = new CourseFilter();
        }
        return courseFilter;
    }

    /**
     * rowClick receives the tapped view and a position; onDeleteClicked receives only the
     * position.
     */
    public interface DashboardListeners {
        void rowClick(View v, int position);

        void onDeleteClicked(int position);
    }

    /**
     * Holds a course card's views. deleteBtn exists in the layout but course binding keeps it
     * hidden.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvElementContinueWatchingTitle, tvElementEnrolledCoursesLessonNumber, tvElementCWInstructorName, tvElementCWType;
        CardView llLinearLayoutWholeRow;
        ImageView ivElementCWImage;
        CircleImageView civElementCWUserImage;
        ImageView deleteBtn;

        public MyViewHolder(View view) {
            super(view);
            deleteBtn = view.findViewById(R.id.deleteBtn);
            tvElementCWInstructorName = view.findViewById(R.id.tvElementCWInstructorName);
            tvElementCWType = view.findViewById(R.id.tvElementCWType);
            llLinearLayoutWholeRow = view.findViewById(R.id.llLinearLayoutWholeRow);
            ivElementCWImage = view.findViewById(R.id.ivElementCWImage);
            tvElementContinueWatchingTitle = view.findViewById(R.id.tvElementContinueWatchingTitle);
            tvElementEnrolledCoursesLessonNumber = view.findViewById(R.id.tvElementEnrolledCoursesLessonNumber);
            civElementCWUserImage = view.findViewById(R.id.civElementCWUserImage);
        }
    }

    /**
     * Per the Filter contract, performFiltering runs on a worker thread and publishResults on the
     * UI thread. Matching is a case-insensitive substring test, so "sci" matches "Science 8". A
     * null or empty query returns unfilteredList itself; a course with a null class description
     * throws at toUpperCase.
     */
    private class CourseFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                ArrayList<ElementEnrolledCourses> tempList = new ArrayList<ElementEnrolledCourses>();
                // Keeps the lowercased query; this runs on the filter's worker thread.
                searchText = constraint.toString().toLowerCase();
                // match courses by class description against the full list
                for (ElementEnrolledCourses course : unfilteredList) {
                    if (course.getClassDesc().toUpperCase().contains(constraint.toString().toUpperCase())
                    ) {
                        tempList.add(course);
                    }
                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {
                filterResults.values = unfilteredList;
                filterResults.count = unfilteredList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the filtered list. unfilteredList stays untouched, so later queries always
            // filter the full set.
            courseList = (ArrayList<ElementEnrolledCourses>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the same lesson-row layout as course details, plus delete views. The watched-status
     * icon is hidden because queue entries carry no watch state.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public TextView tvElementDetailsNo, tvElementLessonDetailsName, tvElementLessonDetailsTime;
        RelativeLayout llMainLayout;
        ImageView ivElementEnrollDetailsWatchedStatus;
        ImageView actionBtnView;
        CircleProgressBar downloadButtonProgress;
        LinearLayout downloadLayoutView;
        LinearLayout deleteLayoutView;
        ImageView deleteBtn;

        public ProgressViewHolder(View view) {
            super(view);
            tvElementDetailsNo = view.findViewById(R.id.tvElementDetailsNo);
            tvElementLessonDetailsName = view.findViewById(R.id.tvElementLessonDetailsName);
            tvElementLessonDetailsTime = view.findViewById(R.id.tvElementLessonDetailsTime);
            llMainLayout = view.findViewById(R.id.llMainLayout);
            llMainLayout.setTag(1);
            ivElementEnrollDetailsWatchedStatus = view.findViewById(R.id.ivElementEnrollDetailsWatchedStatus);

            actionBtnView = view.findViewById(R.id.action_btn);
            actionBtnView.setTag(101);

            downloadButtonProgress = view.findViewById(R.id.downloadProgress);
            // Progress is shown on a 0 to 100 scale.
            downloadButtonProgress.setMax(100);
            downloadButtonProgress.setTag(101);

            downloadLayoutView = view.findViewById(R.id.downloadLayoutView);
            downloadLayoutView.setTag(101);
            ivElementEnrollDetailsWatchedStatus.setVisibility(View.GONE);

            deleteLayoutView = view.findViewById(R.id.deleteBtnLayout);
            deleteBtn = view.findViewById(R.id.deleteBtn);
        }
    }
}
