/*
 * A single-choice list: each row shows an item's toString() and is marked in green with a check
 * icon when its id equals the selected item's id. A tap on a row makes that item the selection,
 * passes it to the listener and rebinds every row, so the old mark clears and the new one appears.
 * The selection is kept inside the adapter, starting from the value passed to the constructor.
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

import com.ralsanor.Element.SponserItem;
import com.ralsanor.net.R;

import java.util.List;

public class SponserListAdapter extends RecyclerView.Adapter<SponserListAdapter.SponserHolder>{

    List<SponserItem> itemList;
    Context ctx;
    /**
     * May be null, in which case no row is marked until the first tap.
     */
    SponserItem selectedItem;
    private SponserItemSelectListener itemSelectListener;

    public SponserListAdapter(Context ctx, List<SponserItem> itemList, SponserItem selectedItem, SponserItemSelectListener clickCallback) {
        this.itemList = itemList;
        this.selectedItem = selectedItem;
        this.ctx = ctx;
        itemSelectListener = clickCallback;
    }

    @Override
    public SponserHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.element_select, viewGroup, false);

        return new SponserHolder(view);

    }

    @Override
    public void onBindViewHolder(SponserHolder holder, int position) {
        final SponserItem item = itemList.get(position);

        holder.tvElementSelectName.setText(item.toString());
        // Rows are matched by id rather than by object identity, so a different object with an
        // equal id is also marked.
        if(selectedItem != null && selectedItem.getId().equals(item.getId())) {
            holder.tvElementSelectName.setTextColor(ctx.getResources().getColor(R.color.middleGreenColor));
            holder.ivElementSelectCheck.setVisibility(View.VISIBLE);
        }else{
            holder.tvElementSelectName.setTextColor(ctx.getResources().getColor(R.color.colorBlack));
            holder.ivElementSelectCheck.setVisibility(View.GONE);
        }

        holder.llLinearLayoutWholeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before the callback and the rebind, so both see the
                // newly tapped item.
                selectedItem = item;
                itemSelectListener.onItemClicked(selectedItem);
                // Rebinding every row is what removes the mark from the row chosen before.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class SponserHolder extends RecyclerView.ViewHolder {

        public TextView tvElementSelectName;
        ImageView ivElementSelectCheck;
        CardView llLinearLayoutWholeRow;

        public SponserHolder(View view) {
            super(view);
            ivElementSelectCheck = view.findViewById(R.id.ivElementSelectCheck);
            tvElementSelectName = view.findViewById(R.id.tvElementSelectName);
            llLinearLayoutWholeRow = view.findViewById(R.id.llLinearLayoutWholeRow);
        }
    }

    /**
     * The listener is called once per tap and receives the tapped item.
     */
    public interface SponserItemSelectListener {
        void onItemClicked(SponserItem item);
    }
}
