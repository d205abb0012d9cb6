/*
 * Shows enrolled courses as cards in a RecyclerView and narrows them by a text query on the class
 * description. The caller's list serves as both the shown list (courseList) and the full source
 * (unfilteredList). CourseFilter builds a subset from the full source, stores the query in
 * searchText and swaps courseList in publishResults. onBindViewHolder then reads searchText to
 * bold the first match in each title, and resetData returns to the full list. Row taps go to the
 * DashboardListeners callback given at construction.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.Utils.CircleImageView;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterEnrolledRecommendedCourses extends RecyclerView.Adapter<AdapterEnrolledRecommendedCourses.MyViewHolder> implements Filterable {
    /**
     * Lower-cased query from the last filter run; when non-empty, titles are drawn with a
     * highlight instead of the "description: course name" form.
     */
    String searchText = "";
    private List<ElementEnrolledCourses> courseList;
    private Context ctx;
    private Filter courseFilter;
    private ArrayList<ElementEnrolledCourses> unfilteredList;
    /**
     * Receives each row tap; the click handler calls it directly, so it must be non-null.
     */
    public DashboardListeners onClickListener;
/**
 * When true, each row shows a circular progress bar with the course percentage; otherwise the bar
 * is hidden.
 */
private Boolean showPercentage=false;
    public AdapterEnrolledRecommendedCourses(Boolean showPercentage, Context ctx, List<ElementEnrolledCourses> courseList, DashboardListeners onClickListener) {
        this.courseList = courseList;
        this.ctx = ctx;
        this.onClickListener = onClickListener;
        // The cast requires the caller to pass an ArrayList. This keeps the same list object as
        // courseList, so it is the full list that filtering searches and that resetData()
        // restores.
        unfilteredList = (ArrayList<ElementEnrolledCourses>) courseList;
        this.showPercentage=showPercentage;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.element_continue_watching, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Reads from courseList, which after filtering is the filtered subset, so position indexes
        // what is on screen, not unfilteredList.
        final ElementEnrolledCourses course = courseList.get(position);
        if (searchText != null && !searchText.isEmpty()) {
            // Finds the first case-insensitive occurrence of the query; e.g. query "bio" in
            // "Biology 101" gives startPos 0 and endPos 3, so "Bio" is drawn bold.
            int startPos = course.getClassDesc().toLowerCase(Locale.US).indexOf(searchText.toLowerCase(Locale.US));
            int endPos = startPos + searchText.length();

            if (startPos != -1) {
                Spannable spannable = new SpannableString(course.getClassDesc());
                ColorStateList blackColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{ctx.getResources().getColor(R.color.colorBlack)});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blackColor, null);
                spannable.setSpan(highlightSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.tvElementContinueWatchingTitle.setText(spannable);
            } else {
                // With no match in the description, the title shows the description alone, without
                // the course name.
                holder.tvElementContinueWatchingTitle.setText(course.getClassDesc());
            }
        }else {
            holder.tvElementContinueWatchingTitle.setText(course.getClassDesc() + ": " + course.getCourseName());
        }
        // getThumbnail_url must be non-null; an empty URL loads the local noimage drawable instead
        // of a network image, and noimage also serves as the placeholder and error image.
        if (!course.getThumbnail_url().isEmpty()) {
            Picasso.with(ctx).load(course.getThumbnail_url()).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(holder.ivElementCWImage);
        } else {
            Picasso.with(ctx).load(R.drawable.noimage).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(holder.ivElementCWImage);
        }
        // Concatenating with "" turns a null instructor name into the text "null" rather than
        // passing null.
        holder.tvElementCWInstructorName.setText("" + course.getInstructorName());
        holder.tvElementCWType.setText("Instructor");


        holder.llLinearLayoutWholeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, then redraws every row so any state
                // the listener changed shows up.
                onClickListener.rowClick(v, position);
                notifyDataSetChanged();
            }
        });
        String msgDuration="";
        msgDuration = AppHelper.getInstance().formatcourseDuration(course);
        // The localized duration label and a space go in front of the formatted duration, and the
        // whole string is parsed as HTML.
        msgDuration = ctx.getString(R.string.duration).concat(" ").concat(msgDuration);
        holder.tvDuration.setText(Html.fromHtml(msgDuration));

        String msgLessions="";
        String msgChapters="";
        // Counts are wrapped in bold tags; e.g. 12 lessons and 4 chapters give "<b>12</b>" with
        // the lesson label, then " / ", then "<b>4</b>" with the chapter label.
        msgLessions ="<b>" + course.getLesson_count()+"</b> ";
        msgChapters ="<b>" + course.getChapter_count()+ "</b> ";

        String str = msgLessions.concat(" ").concat(ctx.getString(R.string.lession_count)).concat(" / ").concat(msgChapters).concat(" ").concat(ctx.getString(R.string.chapter));
        holder.tvLessionChapterCount.setText(Html.fromHtml(str));


        if (showPercentage) {
            // getPercentage must hold a plain integer string or parseInt throws
            // NumberFormatException; the bar's maximum is 100.
            holder.discountProgress.setProgress(Integer.parseInt(course.getPercentage()));
            holder.discountProgress.setVisibility(View.VISIBLE);
        } else {
            holder.discountProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // Returns 0 instead of throwing when courseList is null.
            return courseList.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Shows the full list again and drops the highlight; it does not notify the RecyclerView, so
     * the caller must trigger a redraw.
     */
    public void resetData() {
        courseList = unfilteredList;
        searchText = "";
    }

    /**
     * Returns the list now shown, which after a filter is the filtered subset rather than
     * unfilteredList.
     */
    public List<ElementEnrolledCourses> getFullList() {
        return courseList;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so every call returns the same filter.
        if (courseFilter == null) {
            courseFilter = new CourseFilter();
        }
        return courseFilter;
    }

    public interface DashboardListeners {
        void rowClick(View v, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivElementCWImage;
        CircleImageView civElementCWUserImage;
        public TextView tvElementCWInstructorName, tvElementCWType;
        public TextView tvElementContinueWatchingTitle;
        CircleProgressBar discountProgress;
        TextView  tvDuration,tvLessionChapterCount;
        CardView llLinearLayoutWholeRow;

        public MyViewHolder(View view) {
            super(view);
            tvElementCWInstructorName = view.findViewById(R.id.tvElementCWInstructorName);
            tvElementCWType = view.findViewById(R.id.tvElementCWType);
            llLinearLayoutWholeRow = view.findViewById(R.id.llLinearLayoutWholeRow);
            ivElementCWImage = view.findViewById(R.id.ivElementCWImage);
            tvElementContinueWatchingTitle = view.findViewById(R.id.tvElementContinueWatchingTitle);
            civElementCWUserImage = view.findViewById(R.id.civElementCWUserImage);
            tvDuration = view.findViewById(R.id.tvDuration);
            tvLessionChapterCount = view.findViewById(R.id.tvLessionChapterCount);
            discountProgress = view.findViewById(R.id.discountProgress);
            discountProgress.setMax(100);

        }
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread, so searchText is set before the new list is swapped in.
     */
    private class CourseFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                ArrayList<ElementEnrolledCourses> filterList = new ArrayList<>();
                final String filterPattern = constraint.toString().toLowerCase();
                searchText = filterPattern;
                // search the full list so a changed query is not limited to the previous results
                for (int i = 0; i < unfilteredList.size(); i++) {
                    // Matches by upper-casing both sides, so the whole query must appear as one
                    // substring; e.g. "art" matches "Smart Science".
                    if ((unfilteredList.get(i).getClassDesc().toUpperCase()).contains(constraint.toString().toUpperCase())) {
                        filterList.add(unfilteredList.get(i));
                    }
                }
                results.values = filterList;
                results.count = filterList.size();

            } else {
                // An empty or null query yields the original full list object, with no highlight.
                searchText = "";
                results.values = unfilteredList;
                results.count = unfilteredList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is always an ArrayList here: either the new subset or unfilteredList
            // itself.
            courseList = (ArrayList<ElementEnrolledCourses>) results.values;
            notifyDataSetChanged();
        }

    }

}
