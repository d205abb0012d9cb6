/*
 * Lists related enrolled courses in a RecyclerView with a title, thumbnail and instructor name,
 * and narrows them by a text query on the class description. The caller's list serves as both the
 * shown list and the full source. CourseFilter builds a subset from the full source, records the
 * query in searchText and swaps the shown list in publishResults. onBindViewHolder then bolds the
 * first match in each title. resetData returns to the full list, and row taps go to the
 * DashboardListeners callback.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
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

import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterEnrolledRelatedCourses extends RecyclerView.Adapter<AdapterEnrolledRelatedCourses.MyViewHolder> implements Filterable {
    /**
     * Lower-cased query from the last filter run; an empty value means titles are drawn without a
     * highlight.
     */
    String searchText = "";
    private List<ElementEnrolledCourses> courseList;
    private Context ctx;
    private Filter courseFilter;
    private ArrayList<ElementEnrolledCourses> unfilteredList;
    public DashboardListeners onClickListener;

    public AdapterEnrolledRelatedCourses(Context ctx, List<ElementEnrolledCourses> courseList, DashboardListeners onClickListener) {
        this.courseList = courseList;
        this.ctx = ctx;
        this.onClickListener = onClickListener;
        // The cast requires the caller to pass an ArrayList; that same object stays the full list
        // for filtering and for resetData.
        unfilteredList = (ArrayList<ElementEnrolledCourses>) courseList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.element_enrolled_related_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // position indexes courseList, the list now shown, which may be a filtered subset.
        final ElementEnrolledCourses course = courseList.get(position);

        if (searchText != null && !searchText.isEmpty()) {
            // e.g. query "chem" in "Organic Chemistry" gives startPos 8 and endPos 12, so "Chem"
            // is drawn bold.
            int startPos = course.getClassDesc().toLowerCase(Locale.US).indexOf(searchText.toLowerCase(Locale.US));
            int endPos = startPos + searchText.length();

            if (startPos != -1) {
                Spannable spannable = new SpannableString(course.getClassDesc());
                // A color list with one empty state set applies black to the highlight in every
                // view state.
                ColorStateList blackColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{ctx.getResources().getColor(R.color.colorBlack)});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blackColor, null);
                spannable.setSpan(highlightSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.tvElementContinueWatchingTitle.setText(spannable);
            } else {
                // Without a match the title keeps the "description: course name" form, while a
                // match shows the description alone.
                holder.tvElementContinueWatchingTitle.setText(course.getClassDesc() + ": " + course.getCourseName());
            }
        }else {
            holder.tvElementContinueWatchingTitle.setText(course.getClassDesc() + ": " + course.getCourseName());
        }
        // An empty thumbnail URL loads the local noimage drawable, which also serves as the
        // placeholder and error image.
        if (!course.getThumbnail_url().isEmpty()) {
            Picasso.with(ctx).load(course.getThumbnail_url()).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(holder.ivElementCWImage);
        } else {
            Picasso.with(ctx).load(R.drawable.noimage).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(holder.ivElementCWImage);
        }
        holder.tvElementCWInstructorName.setText("" + course.getInstructorName());


        holder.llLinearLayoutWholeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time to the listener, then redraws all
                // rows.
                onClickListener.rowClick(v, position);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        try {
            return courseList.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void resetData() {
        // Restores the full list and clears the highlight but does not notify the RecyclerView, so
        // the caller must refresh it.
        courseList = unfilteredList;
        searchText = "";
    }

    public List<ElementEnrolledCourses> getFullList() {
        // Returns the list now shown, not unfilteredList, so after filtering it holds only the
        // matches.
        return courseList;
    }

    @Override
    public Filter getFilter() {
        if (courseFilter == null) {
            courseFilter = new CourseFilter();
        }
        return courseFilter;
    }

    public interface DashboardListeners {
        void rowClick(View v, int position);
    }

    /**
     * Holds the four views this row layout binds, looked up once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivElementCWImage;
        public TextView tvElementCWInstructorName;
        public TextView tvElementContinueWatchingTitle;
        CardView llLinearLayoutWholeRow;

        public MyViewHolder(View view) {
            super(view);
            tvElementCWInstructorName = view.findViewById(R.id.tvElementCWInstructorName);
            llLinearLayoutWholeRow = view.findViewById(R.id.llLinearLayoutWholeRow);
            ivElementCWImage = view.findViewById(R.id.ivElementCWImage);
            tvElementContinueWatchingTitle = view.findViewById(R.id.tvElementContinueWatchingTitle);
        }
    }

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
                    // Case-insensitive substring test by upper-casing both sides; e.g. "math"
                    // matches "Applied Mathematics".
                    if ((unfilteredList.get(i).getClassDesc().toUpperCase()).contains(constraint.toString().toUpperCase())) {
                        filterList.add(unfilteredList.get(i));
                    }
                }
                results.values = filterList;
                results.count = filterList.size();

            } else {
                // An empty or null query restores the original full list object, with no highlight.
                searchText = "";
                results.values = unfilteredList;
                results.count = unfilteredList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in either the new subset or unfilteredList itself, then redraws every row.
            courseList = (ArrayList<ElementEnrolledCourses>) results.values;
            notifyDataSetChanged();
        }

    }

}
