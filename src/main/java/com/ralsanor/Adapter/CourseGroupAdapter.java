/*
 * Binds one chapter of a course as a section of a sectioned RecyclerView: a header row with the
 * chapter title and an arrow, plus one row per lesson from CourseGroupDataSource. Each lesson row
 * shows its number, title, duration, a watch-status icon and a download control, whose look is
 * read from the DownloadHelper and AppHelper singletons at bind time. Taps on rows, download
 * controls and the header go to the OnRowItemclickListener. Row taps on PDF lessons are the
 * exception: openPdf handles them here by opening the file or starting its download. Because all
 * state is read during binding, a row only shows changed download or watch status after it is
 * rebound.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.ralsanor.Element.CourseGroupDataSource;
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class contains your data and defines how your header and item views should be bound.
 */
public class CourseGroupAdapter extends Section {

    private Context ctx;
    private CourseGroupDataSource dataSource;
    public List<String> downloadQueueIDS = new ArrayList<>();
    private OnRowItemclickListener onClickListener;

    /**
     * onSectionItemclicked receives the data source's position and the chapter title.
     * onItemclicked receives the tapped view, the lesson's index within this section and the
     * lesson itself.
     */
    public interface OnRowItemclickListener {
        void onSectionItemclicked(int pos, String chapterTItle);
        void onItemclicked(View view, int position, ElementLessons lesson);
    }

    /**
     * Call the superclass constructor with the resource ids of your views
     *
     * @param groupDataSource state for the section.
     */
    public CourseGroupAdapter(Context context, CourseGroupDataSource groupDataSource, OnRowItemclickListener onClickListener) {

        // The library inflates element_enroll_details for each lesson row and
        // element_enroll_section for the header, then passes those views to getItemViewHolder and
        // getHeaderViewHolder.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.element_enroll_details)
                .headerResourceId(R.layout.element_enroll_section)
                .build());

        this.ctx = context;
        this.dataSource = groupDataSource;
        this.onClickListener = onClickListener;
    }

    /**
     * Wraps the lesson in a DownloadProgress so that it can use the same course-and-lesson lookup
     * as getPosition.
     */
    public int getLessionPos(ElementLessons elementLessons) {
        DownloadProgress downloadProgress = new DownloadProgress(elementLessons);
        return getPosition(downloadProgress);
    }

    public int getPosition(DownloadProgress downloadProgress) {

        String course_id = downloadProgress.getCourseId();
        String lession_id = downloadProgress.getLessionId();

        // Linear scan that matches both the lesson number and the course id. A match at index 2
        // returns 2; when nothing matches the result is 0, the same value as the first lesson.
        for (int i = 0; i < dataSource.getLessonsList().size(); i++) {
            ElementLessons elementLessonDetails = dataSource.getLessonsList().get(i);

            if (lession_id.equals(elementLessonDetails.getLessonNo()) && course_id.equals(elementLessonDetails.getCourse_id())) {
                return i;
            }
        }

        return 0;
    }

    public List<ElementLessons> getLessionItems() {
        return dataSource.getLessonsList();
    }

    /**
     * This only replaces the list in the data source; the caller must notify the adapter before
     * the rows change.
     */
    public void setLessionItems(List<ElementLessons> items) {
        dataSource.setLessonsList(items);

    }

    /**
     * The total number of items in this section.
     */
    @Override
    public int getContentItemsTotal() {
        // A null data source or null list counts as an empty section instead of throwing.
        return (dataSource != null && dataSource.getLessonsList() != null) ? dataSource.getLessonsList().size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new CourseGroupAdapter.MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvElementDetailsNo;
        public TextView tvElementLessonDetailsName;
        public TextView tvElementLessonDetailsTime;
        ImageView ivElementEnrollDetailsWatchedStatus;
        RelativeLayout llMainLayout;
        CircleProgressBar downloadButtonProgress;
        LinearLayout downloadLayoutView;
        LinearLayout impossibledownloadview,durationLayout;
        ImageView actionBtnView;
        TextView pdfView;

        public MyViewHolder(View view) {
            super(view);
            pdfView =view.findViewById(R.id.pdfTitle);
            durationLayout =view.findViewById(R.id.durationLayout);

            impossibledownloadview =view.findViewById(R.id.downloadImprossibleLayout);
            tvElementDetailsNo = view.findViewById(R.id.tvElementDetailsNo);
            tvElementLessonDetailsName = view.findViewById(R.id.tvElementLessonDetailsName);
            tvElementLessonDetailsTime = view.findViewById(R.id.tvElementLessonDetailsTime);
            llMainLayout = view.findViewById(R.id.llMainLayout);
            llMainLayout.setTag(1);
            ivElementEnrollDetailsWatchedStatus = view.findViewById(R.id.ivElementEnrollDetailsWatchedStatus);
            actionBtnView = view.findViewById(R.id.action_btn);
            actionBtnView.setTag(101);
            downloadButtonProgress = view.findViewById(R.id.downloadProgress);
            // Progress values from DownloadProgress are drawn on a 0 to 100 scale.
            downloadButtonProgress.setMax(100);
            downloadButtonProgress.setTag(101);

            downloadLayoutView = view.findViewById(R.id.downloadLayoutView);
            downloadLayoutView.setTag(101);
        }

    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int itemPosition) {
        final MyViewHolder itemHolder = (MyViewHolder) viewHolder;
        // itemPosition is relative to this section, so it indexes the lesson list directly and
        // also gives the displayed number: index 0 shows "1.".
        final ElementLessons currentItem = dataSource.getLessonsList().get(itemPosition);

        itemHolder.tvElementDetailsNo.setText((itemPosition + 1) + ".");

        if (!currentItem.getTitle().isEmpty()) {
            itemHolder.tvElementLessonDetailsName.setText(currentItem.getTitle() + "");
        } else {
            itemHolder.tvElementLessonDetailsName.setText("-----");
        }

        if (currentItem.getDuration().isEmpty()) {
            itemHolder.tvElementLessonDetailsTime.setText("-----");

        } else {
            // Duration is whole seconds as text, and non-numeric text throws
            // NumberFormatException. 3725 seconds gives 62 min 5 sec, shown as "62 : 05".
            int duration = Integer.parseInt(currentItem.getDuration());
            int mins = duration / 60;
            int sec = duration % 60;

            String s = String.format("%02d : %02d", mins, sec);
            itemHolder.tvElementLessonDetailsTime.setText(s);
        }

        itemHolder.llMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps on PDF lessons never reach the listener, because openPdf handles them.
                // For other lessons the queue check only logs, and the listener is called in every
                // case.
                if(currentItem.getLesson_type().equals("pdf")){
                    openPdf(currentItem);
                    return ;
                }

                String downloadID = AppHelper.getInstance().getDownloadID(currentItem);
                boolean isDownloading = DownloadHelper.getInstance().isDownloading(downloadID);

                if (!isDownloading) {
                    boolean queue = DownloadHelper.getInstance().isInQueue(currentItem);
                    if (queue) {
                        Log.e("isInQueue ", "alredy");
                    }
                }

                onClickListener.onItemclicked(v,itemPosition, currentItem);
            }
        });

        // These flags are read once at bind time and combined with the server status below.
        // Watched takes precedence over watching when both are true.
        Boolean isWatching = DownloadHelper.getInstance().isWatching(currentItem);
        Boolean isWatched = DownloadHelper.getInstance().isWatched(currentItem);

        // The server status is lower-cased before comparing, so "Watched" and "WATCHED" both
        // match.
        if (currentItem.getProgressStatus().toLowerCase().equals("watched") || isWatched) {
            Picasso.with(ctx)
                    .load(R.drawable.ic_watched)
                    .error(R.drawable.ic_watch)
                    .into(itemHolder.ivElementEnrollDetailsWatchedStatus);
            ImageViewCompat.setImageTintList(itemHolder.ivElementEnrollDetailsWatchedStatus, ColorStateList.valueOf(ctx.getResources().getColor(R.color.watched)));

        } else if (currentItem.getProgressStatus().toLowerCase().equals("watching") || isWatching) {
            Picasso.with(ctx)
                    .load(R.drawable.ic_watching)
                    .error(R.drawable.ic_watching)
                    .into(itemHolder.ivElementEnrollDetailsWatchedStatus);
            ImageViewCompat.setImageTintList(itemHolder.ivElementEnrollDetailsWatchedStatus, ColorStateList.valueOf(ctx.getResources().getColor(R.color.watching)));

        } else {
            Picasso.with(ctx)
                    .load(R.drawable.active)
                    .error(R.drawable.active)
                    .into(itemHolder.ivElementEnrollDetailsWatchedStatus);
            ImageViewCompat.setImageTintList(itemHolder.ivElementEnrollDetailsWatchedStatus, ColorStateList.valueOf(ctx.getResources().getColor(R.color.active)));
        }

        itemHolder.downloadLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String downloadID = AppHelper.getInstance().getDownloadID(currentItem);
                boolean isDownloading = DownloadHelper.getInstance().isDownloading(downloadID);
                // Unlike the row tap, a tap here on a lesson that is queued but not yet
                // downloading returns without calling the listener.
                if (!isDownloading) {
                    boolean queue = DownloadHelper.getInstance().isInQueue(currentItem);
                    if (queue) {
                        Log.e("isInQueue ", "alredy");
                        return;
                    }
                }

                onClickListener.onItemclicked(v, itemPosition, currentItem);
            }
        });

        // The state is read again here for drawing; the click handlers above read it afresh when
        // they are tapped.
        String downloadID = AppHelper.getInstance().getDownloadID(currentItem);
        boolean isDownloading = DownloadHelper.getInstance().isDownloading(downloadID);
        // While a download runs, the circular progress bar replaces the action icon.
        if (isDownloading) {
            // download progress
            itemHolder.actionBtnView.setVisibility(View.GONE);
            itemHolder.downloadButtonProgress.setVisibility(View.VISIBLE);

            DownloadProgress downloadProgress = DownloadHelper.getInstance().getProgress(downloadID);

            // With no progress record, the bar keeps whatever value it already had.
            if (downloadProgress != null) {
                itemHolder.downloadButtonProgress.setProgress(downloadProgress.getProgressVal());
            }

        } else {
            boolean queue = DownloadHelper.getInstance().isInQueue(currentItem);
            if (queue) {
                itemHolder.actionBtnView.setImageResource(R.drawable.download_queue);
            } else {
                // When the lesson is not queued, a lesson already saved on the device shows a
                // delete icon; otherwise it shows a download icon.
                itemHolder.actionBtnView.setImageResource(currentItem.getSavedInLocally() ? R.drawable.delete : R.drawable.ic_download);
            }

            itemHolder.downloadButtonProgress.setVisibility(View.GONE);
            itemHolder.actionBtnView.setVisibility(View.VISIBLE);
        }

        // This check runs after the download-state branch and overrides the action icon's
        // visibility. INVISIBLE keeps the icon's space in the layout, unlike GONE.
        boolean isAllowDownload = AppHelper.getInstance().isDownloadAllow(currentItem);
        if (isAllowDownload) {
            if (DownloadHelper.getInstance().isDownloading(downloadID)) {
                itemHolder.actionBtnView.setVisibility(View.GONE);
            } else {
                itemHolder.actionBtnView.setVisibility(View.VISIBLE);
            }
            itemHolder.impossibledownloadview.setVisibility(View.GONE);
        } else {
            itemHolder.actionBtnView.setVisibility(View.INVISIBLE);
            itemHolder.impossibledownloadview.setVisibility(View.GONE);
        }
        // A PDF row shows its PDF label in place of the duration and the watch-status icon.
        if(currentItem.getLesson_type().equals("pdf")){
            itemHolder.pdfView.setVisibility(View.VISIBLE);

            itemHolder.durationLayout.setVisibility(View.GONE);
            itemHolder.ivElementEnrollDetailsWatchedStatus.setVisibility(View.GONE);

        }else{
            itemHolder.pdfView.setVisibility(View.GONE);

            itemHolder.durationLayout.setVisibility(View.VISIBLE);
            itemHolder.ivElementEnrollDetailsWatchedStatus.setVisibility(View.VISIBLE);
        }
    }
    private void openPdf(ElementLessons currentItem) {
        // Without storage permission, only a toast is shown; nothing is downloaded or opened.
        if (!AppHelper.getInstance().hasPermission(ctx)){//not able to access SD card
            Toast.makeText(ctx,"Please enable permission to download pdf files on your device",Toast.LENGTH_SHORT).show();
            return;
        }
        String  link =currentItem.getPdf_link();
        // A lesson with no link does nothing and shows no message.
        if(TextUtils.isEmpty(link)){
            return ;
        }
        Log.d("pdf link ",link);
        File storgeloc= Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);

        // The file name comes from the lesson title, so the title "Intro" maps to
        // Downloads/Intro.pdf, and two lessons with the same title resolve to the same file.
        File savePath=new File(storgeloc.getPath(), currentItem.getTitle() + ".pdf");
        Log.e("saveLocation",savePath.toString());
        Log.d("pdf saveLocation","exists "+savePath.exists());

        if(savePath.exists()){
            Toast.makeText(ctx,"file already downloaded",Toast.LENGTH_SHORT).show();
            // Another app can only be given the file through a FileProvider content URI. The
            // authority string must match the provider declared for the app, or getUriForFile
            // throws.
            Uri pdfPath = FileProvider.getUriForFile(ctx, "com.ralsanor.net.provider", savePath);

            Log.e("dataUri",pdfPath.toString());
            openPDFIntent(pdfPath);
        }else {
            // This branch only starts the download and shows a loader; it does not open the file
            // afterwards. A later tap finds the file on disk and opens it through the branch
            // above.
            DownloadHelper.getInstance().downloadPDF(currentItem.getTitle(),link);
            AlertHelper.getInstance().showLoader(ctx,"PDF","Downloading");
        }


    }
    public void openPDFIntent(Uri pdfPath) {
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfPath,"application/pdf");
        // setFlags replaces all existing flags, so it must come before addFlags. The read grant
        // lets the viewer app open the content URI, and NO_HISTORY keeps the viewer out of the
        // back stack.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ctx.startActivity(intent);
    }
    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new Sectionholder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        super.onBindHeaderViewHolder(viewHolder);
        Sectionholder sectionholder = (Sectionholder) viewHolder;
        sectionholder.sectionTitle.setText(dataSource.getChapterTitle());


        // No title means no arrow. An empty lesson list shows the up arrow and a non-empty list
        // the down arrow, while a null list leaves the drawables unchanged.
        if (TextUtils.isEmpty(dataSource.getChapterTitle())) {
            sectionholder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (dataSource.getLessonsList() != null) {
            if (dataSource.getLessonsList().size() == 0) {
                sectionholder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
            } else {
                sectionholder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
            }
        }

        sectionholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the data source's own position, not the adapter position, together with
                // the chapter title.
                Log.d("Section pos", String.valueOf(dataSource.getPosition()));
                onClickListener.onSectionItemclicked(dataSource.getPosition(), dataSource.getChapterTitle());
            }

        });

    }

    public class Sectionholder extends RecyclerView.ViewHolder {

        private TextView sectionTitle;

        public Sectionholder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.sectionTitle);
        }
    }

}
