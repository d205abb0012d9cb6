/*
 * Shows course lessons as one flat RecyclerView list and imitates grouping by drawing a chapter
 * header on the first row of each group section ID. The constructor and refresh build two shared
 * structures with groupSections: a map from each group ID to the index of its first lesson, and a
 * list of expanded group IDs. Tapping a header adds or removes its ID from that list and rebinds
 * every row. Row and download-area taps both go to one OnRowItemclickListener, and each row's
 * status icon comes from the lesson's progress text and DownloadHelper's flags.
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
import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadsListAdapter extends RecyclerView.Adapter<DownloadsListAdapter.ListViewHolder> {

    /**
     * Replaced as a whole by refresh; groupSections scans this list to find each group's first
     * row.
     */
    private List<ElementLessons> dataSource;
    private OnRowItemclickListener onClickListener;
    /**
     * Shared by onBindViewHolder, which hides the content of groups not listed here, and by the
     * header click handler, which toggles membership.
     */
    private List<String> expandedGroupIds = new ArrayList<>();

    private Context ctx;
    /**
     * Maps a group section ID to the position of its first lesson, which is the only row that
     * shows the chapter header.
     */
    Map<String, Integer> sectionStatus = new HashMap<>();

    public DownloadsListAdapter(Context context, List<ElementLessons> data, OnRowItemclickListener listener) {
        this.ctx = context;
        this.dataSource = data;
        this.onClickListener = listener;
        // groupSections must run before the first bind, since onBindViewHolder unboxes
        // sectionStatus entries for every row.
        groupSections();
    }

    /**
     * Swaps in a new lesson list, asks for a full rebind, then rebuilds the group map and the
     * expanded list from the new data, which puts every group back to expanded.
     */
    public void refresh(List<ElementLessons> data) {
        this.dataSource = data;
        notifyDataSetChanged();
        groupSections();

    }

    /**
     * Scans the list once and records only the first index of each group ID. With IDs [A, A, B] it
     * stores {A=0, B=2} and expanded [A, B], so every group begins expanded. A header appears only
     * at an ID's first occurrence, so a group whose rows are not adjacent gets no header on its
     * later rows.
     */
    private void groupSections() {
        sectionStatus.clear();
        expandedGroupIds.clear();
        for (int i = 0; i < dataSource.size(); i++) {
            String groupID = dataSource.get(i).getGroupSectionID();
            if (!sectionStatus.containsKey(groupID)) {
                sectionStatus.put(groupID, i);
                expandedGroupIds.add(groupID);
            }
        }
        Log.d("sectionStatus ", "" + sectionStatus);
    }


    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_enroll_details, parent, false);// only one card design
        return new ListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        final ElementLessons lesson = dataSource.get(position);
        Log.d("chapter.title", lesson.getGroupSectionID());
        Log.d("lesson.no", lesson.getLessonNo());
        // The header is shown only when this row is the first index stored for its group, so the
        // other rows of that group hide it.
        if (sectionStatus.get(lesson.getGroupSectionID()) == position)
            holder.chapterTitle.setVisibility(View.VISIBLE);
        else holder.chapterTitle.setVisibility(View.GONE);
        holder.chapterTitle.setText(lesson.getGroupSectionID());

        // The lesson number comes from the data, so row order and numbering need not match.
        holder.tvElementDetailsNo.setText(lesson.getLessonNo() + ".");
        if (!lesson.getTitle().isEmpty()) {
            holder.tvElementLessonDetailsName.setText("" + lesson.getTitle());
        } else {
            holder.tvElementLessonDetailsName.setText("-----");
        }
        // Groups whose IDs are in expandedGroupIds are expanded; collapsed groups hide the lesson
        // content and download area but keep their header row.
        Boolean isSectionSelected = expandedGroupIds.contains(lesson.getGroupSectionID());
        Log.d("isSectionSelected ", lesson.getGroupSectionID() + " " + isSectionSelected);
        if (isSectionSelected) {
            holder.downloadLayoutView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.chapterTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        } else {
            holder.downloadLayoutView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.chapterTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        }
        if (!lesson.getDuration().isEmpty()) {
            // The value is in seconds, and parseInt throws on non-numeric text. With 3725 this
            // shows "62 : 05": 3725 / 60 = 62, and 3725 % 60 = 5.
            int totalSecs = Integer.parseInt(lesson.getDuration());
            int minutes = totalSecs / 60;
            int seconds = totalSecs % 60;
            holder.tvElementLessonDetailsTime.setText(String.format("%02d : %02d", minutes, seconds));
        } else {
            holder.tvElementLessonDetailsTime.setText("-----");
        }
        // position and lesson are captured at bind time. The full rebind after each header toggle
        // keeps them current.
        holder.llMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onItemclicked(v, position, lesson);
            }
        });
        // Toggles this group's ID in expandedGroupIds, then rebinds the whole list so every row of
        // the group updates its visibility and the header arrow flips.
        holder.chapterTitle.setOnClickListener(v -> {
            Log.d("selectedPosition", "" + expandedGroupIds);
            if (expandedGroupIds.contains(lesson.getGroupSectionID())) {
                expandedGroupIds.remove(lesson.getGroupSectionID());
            } else {
                expandedGroupIds.add(lesson.getGroupSectionID());
            }
            notifyDataSetChanged();
        });

        Boolean watching = DownloadHelper.getInstance().isWatching(lesson);
        Boolean watched = DownloadHelper.getInstance().isWatched(lesson);
        // A watched status outranks watching. The server text is lowercased, so "Watched" also
        // matches, and either the text or DownloadHelper's flag is enough. Rows matching neither
        // get the active icon and tint.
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

        // A locally saved lesson shows a delete icon, and any other lesson shows a download icon.
        holder.actionBtnView.setImageResource(lesson.getSavedInLocally() ? R.drawable.delete : R.drawable.ic_download);
        // Uses the same listener as the row body. The tags set in ListViewHolder differ (1 on the
        // row, 101 on the download area), so the view passed along can be told apart by its tag.
        holder.downloadLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onItemclicked(v, position, lesson);
            }
        });
        // This adapter never shows download progress. Each bind hides the progress circle and
        // restores the action button, whatever state a recycled holder had.
        holder.downloadButtonProgress.setVisibility(View.GONE);
        holder.actionBtnView.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public interface OnRowItemclickListener {
        void onItemclicked(View view, int position, ElementLessons item);
    }


    public class ListViewHolder extends RecyclerView.ViewHolder {
        public TextView tvElementDetailsNo;
        public TextView tvElementLessonDetailsName;
        public TextView tvElementLessonDetailsTime;
        RelativeLayout llMainLayout;
        ImageView ivElementEnrollDetailsWatchedStatus;
        ImageView actionBtnView;
        CircleProgressBar downloadButtonProgress;
        LinearLayout downloadLayoutView;
        LinearLayout contentView;
        TextView chapterTitle;

        /**
         * Looks up each row view once. Every row uses the same layout, and the content, header and
         * download views are toggled per bind instead of using separate view types.
         */
        public ListViewHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.contentView);
            chapterTitle = view.findViewById(com.hbb20.R.id.title);
            tvElementDetailsNo = view.findViewById(R.id.tvElementDetailsNo);
            tvElementLessonDetailsName = view.findViewById(R.id.tvElementLessonDetailsName);
            tvElementLessonDetailsTime = view.findViewById(R.id.tvElementLessonDetailsTime);
            llMainLayout = view.findViewById(R.id.llMainLayout);
            llMainLayout.setTag(1);
            ivElementEnrollDetailsWatchedStatus = view.findViewById(R.id.ivElementEnrollDetailsWatchedStatus);
            actionBtnView = view.findViewById(R.id.action_btn);
            actionBtnView.setTag(101);

            downloadButtonProgress = view.findViewById(R.id.downloadProgress);
            // Progress runs from 0 to 100. The same tag, 101, goes on the action button, the
            // progress circle and the download area.
            downloadButtonProgress.setMax(100);
            downloadButtonProgress.setTag(101);

            downloadLayoutView = view.findViewById(R.id.downloadLayoutView);
            downloadLayoutView.setTag(101);

        }
    }

}
