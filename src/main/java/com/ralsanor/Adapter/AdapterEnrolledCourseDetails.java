/*
 * Binds lesson rows into a RecyclerView. Each row shows a 1-based number, the title, a mm:ss
 * duration, a watch-state icon and either a download/delete icon or a circular progress bar. Taps
 * on the row or its download area go to the DashboardListeners callback with the bound position
 * and the tapped view. The holder tags those views 1 and 101, so the callback can tell them apart.
 * Watch and download state come from the DownloadHelper singleton at bind time, so a row shows
 * changes only after it is rebound. getProsition maps a DownloadProgress back to a row index,
 * which can be used to rebind just that row.
 */
package com.ralsanor.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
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
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterEnrolledCourseDetails extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is held by reference, and getItemCount and onBindViewHolder read it directly. Any
     * change to it must be followed by a notify call before the next layout.
     */
    private List<ElementLessons> lessonList;
    String searchText = "";
    private AlertDialog.Builder builder;
    public DashboardListeners onClickListener;
    int row_index = -1;
    private Context ctx;
    /**
     * View type codes. getItemViewType returns CONTENT (1) for every position, so each row is
     * built as a MyViewHolder from element_enroll_details.
     */
    private int SECTION_HEADER = 0;
    private int CONTENT = 1;

    public AdapterEnrolledCourseDetails(Context ctx, List<ElementLessons> lessonList, DashboardListeners onClickListener) {
        this.lessonList = lessonList;
        this.ctx = ctx;
        this.onClickListener = onClickListener;
    }

    /**
     * Linear search that needs both the lesson number and the course id to match, and returns the
     * first hit. If nothing matches it returns 0, which a caller cannot tell apart from a real
     * match on the first row. Example: lessons "1", "2", "3" of course "7" and a progress for
     * lesson "2" of course "7" give index 1. A null lesson or course id in the progress throws at
     * equals.
     */
    public int getProsition(DownloadProgress progress) {
        String courseid = progress.getCourseId();
        String lessonId = progress.getLessionId();
        for (int i = 0; i < lessonList.size(); i++) {
            ElementLessons lessns = lessonList.get(i);
            if (lessonId.equals(lessns.getLessonNo()) && courseid.equals(lessns.getCourse_id())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_enroll_section, parent, false);
            return new Sectionholder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_enroll_details, parent, false);
        return new MyViewHolder(v);
    }

    public void initProgress() {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only content rows are filled in; a Sectionholder would keep its inflated layout.
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myholder = (MyViewHolder) holder;
            ElementLessons lstData = lessonList.get(position);
            // Position 0 is shown as "1.", position 4 as "5.".
            myholder.tvElementDetailsNo.setText((position + 1) + ".");
            // An empty title shows the dashes placeholder; a null title throws at isEmpty.
            if (!lstData.getTitle().isEmpty()) {
                myholder.tvElementLessonDetailsName.setText("" + lstData.getTitle());
            } else {
                myholder.tvElementLessonDetailsName.setText("-----");
            }

            if (!lstData.getDuration().isEmpty()) {
                // Duration is whole seconds. Integer.parseInt throws on non-numeric text. 3725
                // gives 3725 / 60 = 62 min, 3725 % 60 = 5 s, shown as "62 : 05".
                int totalSecs = Integer.parseInt(lstData.getDuration());
                int minutes = totalSecs / 60;
                int seconds = totalSecs % 60;
                String timer = String.format("%02d : %02d", minutes, seconds);
                myholder.tvElementLessonDetailsTime.setText(timer);
            } else {
                myholder.tvElementLessonDetailsTime.setText("-----");
            }

            // The listener captures the position at bind time, so it stays as it was until the row
            // is rebound after insertions or removals above it.
            myholder.llMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.rowClick(v, position);
                }
            });
            Boolean isInProgress = DownloadHelper.getInstance().isWatching(lstData);
            Boolean iswatched = DownloadHelper.getInstance().isWatched(lstData);
            // Watched is checked before watching, and both before the default active icon. A
            // lesson counts as watched if either the lowercased server status is "watched" or
            // DownloadHelper says so. A null status throws at toLowerCase.
            if (lstData.getProgressStatus().toLowerCase().equals("watched") || iswatched) {
                Picasso.with(ctx).
                        load(R.drawable.ic_watched).error(R.drawable.ic_watch)
                        .into(myholder.ivElementEnrollDetailsWatchedStatus);
                ImageViewCompat.setImageTintList(myholder.ivElementEnrollDetailsWatchedStatus, ColorStateList.valueOf(ctx.getResources().getColor(R.color.watched)));

            } else if (lstData.getProgressStatus().toLowerCase().equals("watching") || isInProgress) {
                Picasso.with(ctx).load(R.drawable.ic_watching).error(R.drawable.ic_watching).into(myholder.ivElementEnrollDetailsWatchedStatus);
                ImageViewCompat.setImageTintList(myholder.ivElementEnrollDetailsWatchedStatus, ColorStateList.valueOf(ctx.getResources().getColor(R.color.watching)));
            } else {
                Picasso.with(ctx).
                        load(R.drawable.active).error(R.drawable.active)
                        .into(myholder.ivElementEnrollDetailsWatchedStatus);
                ImageViewCompat.setImageTintList(myholder.ivElementEnrollDetailsWatchedStatus, ColorStateList.valueOf(ctx.getResources().getColor(R.color.active)));
            }

            // Shows delete for a lesson saved locally and download otherwise. The check below may
            // hide this icon again while a download runs.
            myholder.actionBtnView.setImageResource(lstData.getSavedInLocally() ? R.drawable.delete : R.drawable.ic_download);
            myholder.downloadLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.rowClick(v, position);
                }
            });

            myholder.downloadLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.rowClick(v, position);
                }
            });
            // While a download is running, the action icon is swapped for the progress bar. If no
            // progress object is returned, setProgress is skipped and the bar keeps whatever value
            // this recycled holder last had.
            Boolean isDownloading = DownloadHelper.getInstance().isDownloading(lstData);
            if (isDownloading) {
                myholder.actionBtnView.setVisibility(View.GONE);

                myholder.downloadButtonProgress.setVisibility(View.VISIBLE);
                DownloadProgress progres = DownloadHelper.getInstance().getProgress(lstData);
                if (progres != null) {
                    myholder.downloadButtonProgress.setProgress(progres.getProgressVal());
                }
            } else {
                // Both visibilities are set here as well, because a recycled holder may still show
                // the progress bar from another row.
                myholder.downloadButtonProgress.setVisibility(View.GONE);
                myholder.actionBtnView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The result of the super call is discarded.
        super.getItemViewType(position);
        return CONTENT;
    }

    @Override
    public int getItemCount() {
        // A null lessonList throws inside the try and is reported as an empty list of 0 rows.
        try {
            return lessonList.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * v is the view that was tapped, whose tag (1 or 101) tells the row from the download area;
     * position is the bound adapter position.
     */
    public interface DashboardListeners {
        public void rowClick(View v, int position);
    }

    public class Sectionholder extends RecyclerView.ViewHolder {
        private TextView sectionTitle;

        public Sectionholder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.sectionTitle);
        }
    }

    /**
     * Holds a lesson row's views. The whole row is tagged 1, and the action icon, progress bar and
     * download area are all tagged 101.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvElementDetailsNo, tvElementLessonDetailsName, tvElementLessonDetailsTime;
        RelativeLayout llMainLayout;
        ImageView ivElementEnrollDetailsWatchedStatus;
        ImageView actionBtnView;
        CircleProgressBar downloadButtonProgress;
        LinearLayout downloadLayoutView;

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
            // The bar's scale is 0 to 100, so getProgressVal is shown as a percentage of this
            // maximum.
            downloadButtonProgress.setMax(100);
            downloadButtonProgress.setTag(101);

            downloadLayoutView = view.findViewById(R.id.downloadLayoutView);
            downloadLayoutView.setTag(101);
        }
    }
}
