/*
 * Binds one class as a section: a header showing the class description and an arrow, then one
 * checkbox row per course in CoursePriceDataSource. On each bind, a row's checked state is read
 * from AppHelper's selected-course store. Taps on a priced row or on its checkbox are forwarded to
 * the OnRowItemclickListener. Unpriced courses are drawn in grey and ignore taps.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.CourseList;
import com.ralsanor.Element.CoursePriceDataSource;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.net.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

/**
 * This class contains your data and defines how your header and item views should be bound.
 */
public class CoursePriceItemAdapter extends Section {

    private Context ctx;
    private CoursePriceDataSource dataSource;
    private OnRowItemclickListener onClickListener;

    public interface OnRowItemclickListener {
        void onSectionItemclicked(int pos, String chapterTItle);
        void onItemclicked(View view, int position, CourseList courseList);
    }

    /**
     * Call the superclass constructor with the resource ids of your views
     *
     * @param groupDataSource state for the section.
     */
    public CoursePriceItemAdapter(Context context, CoursePriceDataSource groupDataSource, OnRowItemclickListener onClickListener) {

        // Each course row uses course_item_list and the header uses course_item_section.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.course_item_list)
                .headerResourceId(R.layout.course_item_section)
                .build());

        this.ctx = context;
        this.dataSource = groupDataSource;
        this.onClickListener = onClickListener;
    }

    public  String getDesc() {
       return dataSource.classDesc;
    }

    public  String getclassID() {
        return dataSource.classId;
    }

    public  void setclassItems(List<CourseList> items) {
        dataSource.setCourse_list(items);
    }

    public List<CourseList> getItemList() {
        return dataSource.course_list;
    }

    /**
     * The total number of items in this section.
     */
    @Override
    public int getContentItemsTotal() {
        // course_list must not be null, or this call throws.
        return dataSource.course_list.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new CoursePriceItemAdapter.ItemHolder(view);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        private TextView sectionTitle;
        private CheckBox checkBox;

        public ItemHolder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.sectionTitle);
            // The checkbox id comes from the com.hbb20 library's resources, so course_item_list
            // must contain a view with that id.
            checkBox = itemView.findViewById(com.hbb20.R.id.checkbox);
            sectionTitle.setTextColor(Color.BLACK);
        }
    }


    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ItemHolder itemHolder = (ItemHolder) viewHolder;
        final CourseList currentItem  =dataSource.course_list.get(position);
        // The checkbox is enabled only when the price parses to more than zero; an empty price or
        // "0" disables it. Text that is not a number makes parseFloat throw NumberFormatException.
        if(TextUtils.isEmpty(currentItem.price)){
            itemHolder.checkBox.setEnabled(false);
        }else if(Float.parseFloat(currentItem.price)>0){
            itemHolder.checkBox.setEnabled(true);
        }else{
            itemHolder.checkBox.setEnabled(false);
        }


       // Only the exact text "0" counts as free here. A price of "5" gives "Algebra ($5)", while
       // "0" or an empty price shows just the name.
       boolean hasPrice = !TextUtils.isEmpty(currentItem.price)&& !currentItem.price.equals("0");
        String text = currentItem.courseName + ((hasPrice) ? (" ($" + currentItem.price + ")") : "");

        itemHolder.sectionTitle.setText(text);

        // The checked state comes from the stored selection by course id, not from the recycled
        // view, so a tick does not move to another course while scrolling.
        Boolean isSelected = AppHelper.getInstance().isSelectedCourseExist(currentItem.id);
        itemHolder.checkBox.setChecked(isSelected);
        int sectionTitleColor = Color.BLACK;
        if(hasPrice){
            itemHolder.checkBox.setButtonTintList(ColorStateList.valueOf(AppHelper.getInstance().getmContext().getResources().getColor(R.color.middleGreenColor)));

            sectionTitleColor = Color.BLACK;
            // A row tap flips the checkbox first, so the checkbox already shows the new state when
            // the listener is called.
            viewHolder.itemView.setOnClickListener( view -> {
                if(itemHolder.checkBox.isChecked()) {
                    itemHolder.checkBox.setChecked(false);
                }else{

                    itemHolder.checkBox.setChecked(true);
                }

                onClickListener.onItemclicked(viewHolder.itemView,position,currentItem);

            });
            // The checkbox widget toggles itself on a tap, so only the listener call is needed
            // here.
            itemHolder.checkBox.setOnClickListener(view -> {
                onClickListener.onItemclicked(viewHolder.itemView,position,currentItem);
            });

        }else{
            itemHolder.checkBox.setButtonTintList(ColorStateList.valueOf(Color.GRAY));
            sectionTitleColor = Color.GRAY;

            // Views are recycled, so both listeners are cleared; otherwise the handlers from a
            // priced course could stay on this row.
            viewHolder.itemView.setOnClickListener(null);
            itemHolder.checkBox.setOnClickListener(null);

        }
        itemHolder.sectionTitle.setTextColor(sectionTitleColor);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new Sectionholder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        super.onBindHeaderViewHolder(viewHolder);
        Sectionholder sectionholder = (Sectionholder) viewHolder;

        sectionholder.sectionTitle.setText(dataSource.classDesc);

        sectionholder.itemView.setOnClickListener( view -> {

            // Sends the header's position in the whole adapter and the class id, placed in the
            // parameter the interface names chapterTItle.
            onClickListener.onSectionItemclicked(viewHolder.getAdapterPosition(),dataSource.classId);
        });

        // An empty course list shows the up arrow; otherwise the down arrow is shown.
        if (dataSource.getCourse_list().size() == 0) {
            sectionholder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        } else {
            sectionholder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        }

    }

    public class Sectionholder extends RecyclerView.ViewHolder {

        private TextView sectionTitle;

        public Sectionholder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.sectionTitle);
        }
    }
}
