/*
 * Shows one group of lessons as a section of a sectioned RecyclerView: a header row with the
 * chapter title and an arrow icon, followed by one numbered row per lesson with its title and
 * duration. Every count, title and lesson is read from the CourseGroupDataSource held by reference
 * at the moment the section library asks for it, so a list replaced through setLessionItems
 * appears on the next bind. The library calls getContentItemsTotal to size the section, creates
 * holders through the two factory methods, then binds them. A header tap reports the data source's
 * position and chapter title to the callback.
 */
package com.ralsanor.Adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.CourseGroupDataSource;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.net.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class RecommendGroupAdapter extends Section {

    /**
     * Held by reference rather than copied, so changes made to the same data source elsewhere also
     * show up here.
     */
    private CourseGroupDataSource dataSource;

    private OnRowItemclickListener rowItemclickListener;

    /**
     * Callback contract supplied by the owner; header taps arrive through onSectionItemclicked.
     */
    public interface OnRowItemclickListener {
        void onItemclicked(View view, int position, ElementLessons lessions);
        void onSectionItemclicked(int sectionPosition, String title);
    }

    /**
     * The section library inflates element_lesson_details for each lesson row and
     * element_enroll_section for the header, and passes those views to the two holder factories
     * below.
     */
    public RecommendGroupAdapter(CourseGroupDataSource sectionItems, OnRowItemclickListener clickCallback) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.element_lesson_details)
                .headerResourceId(R.layout.element_enroll_section)
                .build());

        dataSource = sectionItems;
        rowItemclickListener = clickCallback;
    }

    public List<ElementLessons> getLessionItems() {
        return dataSource.getLessonsList();
    }

    /**
     * Writes through to the shared data source; the RecyclerView only shows the new list after the
     * owner asks it to rebind.
     */
    public void setLessionItems(List<ElementLessons> lessionItems) {
        dataSource.setLessonsList(lessionItems);
    }

    @Override
    public int getContentItemsTotal() {
        // Counts the data source's current list on every call, so an empty list gives a section
        // with a header and no rows.
        return dataSource.getLessonsList().size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new MyViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new Sectionholder(view);
    }

    /**
     * The icon is chosen in this order: an empty or null title gets no icon, a title with 0
     * lessons gets the up arrow, and any other title gets the down arrow. For example, a title
     * with 3 lessons shows the down arrow.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);
        final Sectionholder sectionholder = (Sectionholder) holder;
        sectionholder.sectionTitle.setText(dataSource.getChapterTitle());
        if(TextUtils.isEmpty(dataSource.getChapterTitle())){
            sectionholder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }else if(dataSource.getLessonsList().size() == 0){
            sectionholder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_up,0);
        }else{
            sectionholder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_down,0);
        }
        // The click reads the position and title when the tap happens, not when the row was bound,
        // so it reports whatever the data source holds at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Section pos",String.valueOf(dataSource.getPosition()));
                rowItemclickListener.onSectionItemclicked(dataSource.getPosition(), dataSource.getChapterTitle());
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

    /**
     * The position counts from 0 within this section's lessons, not across the whole RecyclerView.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any exception is printed and the row is left partly bound. Text views set before the
        // failure keep their new values, and the later ones keep what the recycled holder showed
        // before, for example after a duration that is not a number.
        try {

            final MyViewHolder itemHolder = (MyViewHolder) holder;
            final ElementLessons sectionItem = dataSource.getLessonsList().get(position);

            // Numbering starts at 1, so position 0 shows "1.".
            itemHolder.tvElementDetailsNo.setText(position + 1 + ".");

            // An empty title shows the "-----" placeholder. A null title throws here and is caught
            // below.
            if (!sectionItem.getTitle().isEmpty()) {
                itemHolder.tvElementLessonDetailsName.setText("" + sectionItem.getTitle());
            } else {
                itemHolder.tvElementLessonDetailsName.setText("-----");
            }

            if (!sectionItem.getDuration().isEmpty()) {
                // duration is given in seconds; shown as minutes : seconds
                int totalSecs = Integer.parseInt(sectionItem.getDuration());
                // 3725 s gives 3725 / 60 = 62 minutes and 5 seconds, shown as "62 : 05".
                int minutes = totalSecs / 60;
                int seconds = totalSecs % 60;

                // %02d pads values below 10 with a leading zero, so 45 seconds shows "00 : 45".
                itemHolder.tvElementLessonDetailsTime.setText(String.format("%02d : %02d",minutes, seconds));
            } else {
                itemHolder.tvElementLessonDetailsTime.setText("-----");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvElementDetailsNo, tvElementLessonDetailsName, tvElementLessonDetailsTime;

        public MyViewHolder(View view) {
            super(view);

            tvElementDetailsNo = view.findViewById(R.id.tvElementDetailsNo);
            tvElementLessonDetailsName = view.findViewById(R.id.tvElementLessonDetailsName);
            tvElementLessonDetailsTime = view.findViewById(R.id.tvElementLessonDetailsTime);
        }
    }
}
