/*
 * Lists enrolled courses in a RecyclerView, showing each course's description and a class count
 * looked up in the local database through DBHelper. Row taps are reported to a DownloadedListener
 * as the tapped view and an adapter position. The list can be swapped later with refresh, which
 * redraws every row. The listener comes from the constructor and can be replaced with
 * setOnClickListener.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.db.DBHelper;
import com.ralsanor.net.R;

import java.util.List;

public class AdapterDownloadedCourses extends RecyclerView.Adapter<AdapterDownloadedCourses.DownloadedCoursesViewHolder> {
    private List<ElementEnrolledCourses> courseList;
    private Context ctx;
    public DownloadedListener onClickListener;

    public interface DownloadedListener {
        void onItemClicked(View v, int pos);
    }

    public AdapterDownloadedCourses(List<ElementEnrolledCourses> courseList, Context ctx, DownloadedListener onClickListener) {
        this.ctx = ctx;
        this.courseList = courseList;
        this.onClickListener = onClickListener;
    }

    @Override
    public DownloadedCoursesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_course_downloaded, parent, false);
        return new DownloadedCoursesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DownloadedCoursesViewHolder holder, final int position) {
        ElementEnrolledCourses elementEnrolledCourses = courseList.get(position);

        // A new DBHelper is created on every bind, and countClasses runs a lookup for this row's
        // class id each time the row is bound or rebound, for example while scrolling.
        DBHelper dbHelper = new DBHelper(ctx);
        holder.classTitle.setText(elementEnrolledCourses.getClassDesc());
        holder.classNoOfCourse.setText("Classes: " + dbHelper.countClasses(elementEnrolledCourses.getClassId()));
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was bound; the listener has to
                // resolve it against the same list the adapter holds.
                onClickListener.onItemClicked(v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    public class DownloadedCoursesViewHolder extends RecyclerView.ViewHolder {
        TextView classTitle, classNoOfCourse;
        ImageView classThumb;
        LinearLayout mainLayout;

        public DownloadedCoursesViewHolder(View itemView) {
            super(itemView);
            classThumb = itemView.findViewById(R.id.ivClassThumb);
            classTitle = itemView.findViewById(R.id.tvClassTitle);
            classNoOfCourse = itemView.findViewById(R.id.tvClasseNumber);
            mainLayout = itemView.findViewById(R.id.download_main_activity);
        }
    }


    /**
     * Replaces the held list reference rather than copying its items, then notifyDataSetChanged
     * makes every visible row rebind, which reruns the class count lookup for each row.
     */
    public void refresh(List<ElementEnrolledCourses> courseList) {
        this.courseList = courseList;
        notifyDataSetChanged();
    }

    public void setOnClickListener(DownloadedListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
