/*
 * Shows settings entries as cards, one per ElementSetting, each with a name and an icon loaded by
 * Picasso. Rows are inflated from element_setting and bound by position. A tap on a card goes to
 * the DashboardListeners given to the constructor, together with the tapped position.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.ElementSetting;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterSetting extends RecyclerView.Adapter<AdapterSetting.MyViewHolder> {
    String searchText = "";
    int row_index = -1;
    private Context ctx;
    private List<ElementSetting> settingList;
    public DashboardListeners onClickListener;

    /**
     * The list is kept by reference, so later changes to it appear once the adapter is notified.
     */
    public AdapterSetting(Context context, List<ElementSetting> settingList,final DashboardListeners onClickListener) {
        this.settingList = settingList;
        this.ctx = context;
        this.onClickListener=onClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView ivElementSettingIcon;
        public TextView tvElementSettingName;
        CardView llLinearLayoutWholeRow;


        public MyViewHolder(View view) {
            super(view);
            ivElementSettingIcon = view.findViewById(R.id.ivElementSettingIcon);
            tvElementSettingName = view.findViewById(R.id.tvElementSettingName);
            llLinearLayoutWholeRow = view.findViewById(R.id.llLinearLayoutWholeRow);
        }


    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.element_setting, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        final ElementSetting elementSetting = settingList.get(position);

        // An empty name shows "-----" so that the row never looks blank.
        if (!elementSetting.getName().isEmpty()) {
            holder.tvElementSettingName.setText(elementSetting.getName() + "");
        } else {
            holder.tvElementSettingName.setText("-----");
        }

        // The icon is loaded asynchronously from getIcon; if loading fails, ic_error is shown
        // instead.
        Picasso.with(ctx)
                .load(elementSetting.getIcon())
                .error(R.drawable.ic_error)
                .into(holder.ivElementSettingIcon);

        holder.llLinearLayoutWholeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when this row was bound, and notifyDataSetChanged
                // rebinds every row before the listener is called.
                row_index = position;
                notifyDataSetChanged();
                onClickListener.rowClick(view,position);
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw; the exception is caught and logged, so the count is 0
        // and no rows are drawn.
        try {
            return settingList.size();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Callback for row clicks.
     */
    public interface DashboardListeners{
         /**
          * Receives the tapped card view and the item's index in settingList.
          */
         void rowClick(View view, int position);
    }
}
