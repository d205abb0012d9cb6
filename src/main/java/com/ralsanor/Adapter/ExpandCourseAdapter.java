/*
 * Shows course lessons under collapsible section headers, using the thoughtbot expandable
 * RecyclerView library. Each ExpandableGroup supplies a title for a header row, and its items are
 * ElementLessons bound as child rows. The library tracks expansion, and Sectionholder's expand and
 * collapse overrides keep the header arrow in step. Child rows get their watch status and download
 * state from DownloadHelper, and row or download-area taps go to OnRowItemclickListener with both
 * the flat adapter position and the child index.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public class ExpandCourseAdapter extends ExpandableRecyclerViewAdapter<ExpandCourseAdapter.Sectionholder, ExpandCourseAdapter.MyViewHolder> {

    private OnRowItemclickListener onClickListener;

    private Context ctx;

    /**
     * groups is handed to the library, which owns the expansion state; its items are cast to
     * ElementLessons when children are bound.
     */
    public ExpandCourseAdapter(Context context, List<? extends ExpandableGroup> groups, OnRowItemclickListener listener) {
        super(groups);
        this.onClickListener = listener;
        this.ctx = context;
    }

    /**
     * Only logs the progress's flat and child positions. It changes no adapter state and asks for
     * no rebind.
     */
    public void refresh(DownloadProgress progress) {
        Log.d("onRefresh.adpt", "section pos " + progress.getFlatPosition());
        Log.d("onRefresh.adpt", "child pos " + progress.getChildPosition());
    }

    /**
     * Looks in the group at progress.getPosition() for the child whose lesson number and course ID
     * both equal the progress's values, and returns that child's index. If nothing matches it
     * returns 0, the same value as a match on the first child. An out-of-range group index throws
     * from get.
     */
    public int getPosition(DownloadProgress progress) {
        String courseId = progress.getCourseId();
        String lessionId = progress.getLessionId();
        List<ElementLessons> items = getGroups().get(progress.getPosition()).getItems();
        for (int i = 0; i < items.size(); i++) {
            ElementLessons lesson = items.get(i);
            if (lessionId.equals(lesson.getLessonNo()) && courseId.equals(lesson.getCourse_id())) {
                return i;
            }
        }
        return 0;
    }


    @Override
    public Sectionholder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_enroll_section, parent, false);// only one card design
        return new Sectionholder(v);
    }

    @Override
    public MyViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_enroll_details, parent, false);// only one card design
        return new MyViewHolder(v);
    }

    @Override
    public void onBindChildViewHolder(final MyViewHolder holder, final int flatPosition, ExpandableGroup group,
                                      final int position) {
        // position is the child's index within its group, not an adapter position.
        final ElementLessons lesson = (ElementLessons) group.getItems().get(position);

        // Numbering is by place within the group, so the third child reads "3." whatever its
        // lesson number is.
        holder.tvElementDetailsNo.setText((position + 1) + ".");
        if (!lesson.getTitle().isEmpty()) {
            holder.tvElementLessonDetailsName.setText("" + lesson.getTitle());
        } else {
            holder.tvElementLessonDetailsName.setText("-----");
        }

        // Rows with an empty duration show dashes instead of a time.
        if (!lesson.getDuration().isEmpty()) {
            // Seconds in, and parseInt throws on non-numeric text. For 3725 the label reads "62 :
            // 05": 3725 / 60 = 62, and 3725 % 60 = 5.
            int totalSecs = Integer.parseInt(lesson.getDuration());
            int minutes = totalSecs / 60;
            int seconds = totalSecs % 60;
            holder.tvElementLessonDetailsTime.setText(String.format("%02d : %02d", minutes, seconds));
        } else {
            holder.tvElementLessonDetailsTime.setText("-----");
        }
        // flatPosition is the row's place in the flattened list of headers plus visible children,
        // and it is fixed when the row is bound.
        holder.llMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onItemclicked(v, flatPosition, position, lesson);
            }
        });
        Boolean watching = DownloadHelper.getInstance().isWatching(lesson);
        Boolean watched = DownloadHelper.getInstance().isWatched(lesson);
        // Watched outranks watching. The lowercased status text or a DownloadHelper flag can
        // trigger either state, and anything else gets the active icon and tint.
        if (lesson.getProgressStatus().toLowerCase().equals("watched") || watched) {
            Picasso.with(ctx).load(R.drawable.ic_watched).error(R.drawable.ic_watch)
                    .into(holder.ivElementEnrollDetailsWatchedStatus);
            ImageViewCompat.setImageTintList(holder.ivElementEnrollDetailsWatchedStatus,
                    ColorStateList.valueOf(ctx.getResources().getColor(R.color.watched)));

        } else if (lesson.getProgressStatus().toLowerCase().equals("watching") || watching) {
            Picasso.with(ctx).load(R.drawable.ic_watching).error(R.drawable.ic_watching)
                    .into(holder.ivElementEnrollDetailsWatchedStatus);
            ImageViewCompat.setImageTintList(holder.ivElementEnrollDetailsWatchedStatus,
                    ColorStateList.valueOf(ctx.getResources().getColor(R.color.watching)));
        } else {
            Picasso.with(ctx).load(R.drawable.active).error(R.drawable.active)//icon for video active but not yet started here for pending
                    .into(holder.ivElementEnrollDetailsWatchedStatus);
            ImageViewCompat.setImageTintList(holder.ivElementEnrollDetailsWatchedStatus,
                    ColorStateList.valueOf(ctx.getResources().getColor(R.color.active)));
        }

        // A delete icon for a locally saved lesson, otherwise a download icon.
        holder.actionBtnView.setImageResource(lesson.getSavedInLocally() ? R.drawable.delete : R.drawable.ic_download);
        holder.downloadLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onRefresh.adpt", "section pos " + flatPosition);
                Log.d("onRefresh.adpt", "child pos " + position);
                // Works out the flattened index from the group's index in getGroups() and the
                // child index. Both results here are only logged; the listener still gets the
                // flatPosition captured at bind time.
                int flatPos = expandableList.getFlattenedChildIndex(getGroups().indexOf(group), position);
                Log.d("onRefresh.adpt", "flatpos " + flatPos);
                onClickListener.onItemclicked(v, flatPosition, position, lesson);
                Log.d("onRefresh.adpt", "child " + expandableList.getFlattenedChildIndex(position));
            }
        });

        // While DownloadHelper reports a running download, the action button is replaced by the
        // progress circle. If getProgress returns null, the circle is shown without a new value
        // and keeps whatever the holder last held.
        boolean isDownloadRunning = DownloadHelper.getInstance().isDownloading(lesson);

        if (isDownloadRunning) {
            holder.actionBtnView.setVisibility(View.GONE);
            holder.downloadButtonProgress.setVisibility(View.VISIBLE);
            DownloadProgress downloadProgress = DownloadHelper.getInstance().getProgress(lesson);
            if (downloadProgress != null) {
                holder.downloadButtonProgress.setProgress(downloadProgress.getProgressVal());
            }
        } else {
            holder.downloadButtonProgress.setVisibility(View.GONE);
            holder.actionBtnView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindGroupViewHolder(Sectionholder holder, int flatPosition, ExpandableGroup group) {
        // Only the title is set here. The arrow icon is changed by the expand and collapse
        // overrides below, not on bind.
        holder.sectionTitle.setText(group.getTitle());
    }

    public interface OnRowItemclickListener {
        void onItemclicked(View view, int flatPosition, int position, ElementLessons item);
    }


    public class MyViewHolder extends ChildViewHolder {
        public TextView tvElementDetailsNo;
        public TextView tvElementLessonDetailsName;
        public TextView tvElementLessonDetailsTime;
        RelativeLayout llMainLayout;
        ImageView ivElementEnrollDetailsWatchedStatus;
        ImageView actionBtnView;
        CircleProgressBar downloadButtonProgress;
        LinearLayout downloadLayoutView;

        /**
         * Tags match those in DownloadsListAdapter's holder: 1 on the row body and 101 on the
         * download views. The circle's range is 0 to 100.
         */
        public MyViewHolder(View view) {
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
            downloadButtonProgress.setMax(100);
            downloadButtonProgress.setTag(101);

            downloadLayoutView = view.findViewById(R.id.downloadLayoutView);
            downloadLayoutView.setTag(101);

        }
    }

    public class Sectionholder extends GroupViewHolder {

        private TextView sectionTitle;

        public Sectionholder(View view) {
            super(view);
            sectionTitle = view.findViewById(R.id.sectionTitle);
        }

        /**
         * An expanded section shows the up arrow and a collapsed one the down arrow, the reverse
         * of DownloadsListAdapter. super is called first so the library's own state change happens
         * before the icon changes.
         */
        @Override
        public void expand() {
            super.expand();
            sectionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        }

        @Override
        public void collapse() {
            super.collapse();
            sectionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        }
    }

}
