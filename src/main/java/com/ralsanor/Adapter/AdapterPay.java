/*
 * Shows payment plans as rows with a label, an amount and a choose control, alternating between
 * two colour schemes by position. Every bind sets all colours and backgrounds in both branches, so
 * recycled holders never keep the other scheme. A tap passes the bound position to the listener
 * and then rebinds the whole list.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.ElementPay;
import com.ralsanor.net.R;

import java.util.List;

public class AdapterPay extends RecyclerView.Adapter<AdapterPay.MyViewHolder> {

    private Context ctx;
    String searchText = "";

    private List<ElementPay> planList;
    /**
     * Called on every row tap and must be non-null.
     */
    public DashboardListeners onClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvElementPayText, tvElementPayAmount, tvElementPayChoosePlan;

        LinearLayout llLinearLayoutWholeRow;

        public MyViewHolder(View view) {
            super(view);
            tvElementPayText = view.findViewById(R.id.tvElementPayText);
            tvElementPayAmount = view.findViewById(R.id.tvElementPayAmount);
            tvElementPayChoosePlan = view.findViewById(R.id.tvElementPayChoosePlan);
            llLinearLayoutWholeRow = view.findViewById(R.id.llLinearLayoutWholeRow);
        }
    }


    public AdapterPay(Context ctx, List<ElementPay> planList, DashboardListeners onClickListener) {
        this.planList = planList;
        this.ctx = ctx;
        this.onClickListener = onClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.element_pay, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ElementPay plan = planList.get(position);

        // A non-empty name shows the plan's own name only for type "chatGPT"; other types show the
        // type and "Plan" on two lines. An empty name leaves the label blank whatever the type.
        // Name and type must be non-null.
        if (!plan.getName().isEmpty()) {
            if(plan.getType().equals("chatGPT")){
                holder.tvElementPayText.setText(plan.getName());

            }else  {
                holder.tvElementPayText.setText(plan.getType()+"\n"+"Plan");
            }
        } else {
            holder.tvElementPayText.setText("");
        }

        // The amount is shown as stored, with a "$" prefix; an empty amount leaves the field
        // blank.
        if (!plan.getAmount().isEmpty()) {
            holder.tvElementPayAmount.setText("$" + plan.getAmount());
        } else {
            holder.tvElementPayAmount.setText("");
        }


        // Even positions get a white row with green text, and odd positions get the reverse. For
        // example, positions 0 and 2 are white and position 1 is green.
        if ((position % 2) == 0) {
            //set color and all when even
            holder.llLinearLayoutWholeRow.setBackgroundColor(ctx.getResources().getColor(R.color.colorWhite));
            holder.tvElementPayText.setTextColor(ctx.getResources().getColor(R.color.middleGreenColorBolder));
            holder.tvElementPayAmount.setBackground(ctx.getDrawable(R.drawable.green_circle));
            holder.tvElementPayChoosePlan.setBackground(ctx.getDrawable(R.drawable.circular_green));

            holder.tvElementPayAmount.setTextColor(ctx.getResources().getColor(R.color.colorWhite));
            holder.tvElementPayChoosePlan.setTextColor(ctx.getResources().getColor(R.color.colorWhite));
        } else {
            //set color and all when odd
            holder.tvElementPayText.setTextColor(ctx.getResources().getColor(R.color.colorWhite));
            holder.llLinearLayoutWholeRow.setBackgroundColor(ctx.getResources().getColor(R.color.middleGreenColorBolder));
            holder.tvElementPayAmount.setBackground(ctx.getDrawable(R.drawable.white_circle));
            holder.tvElementPayChoosePlan.setBackground(ctx.getDrawable(R.drawable.circular_white));

            holder.tvElementPayAmount.setTextColor(ctx.getResources().getColor(R.color.middleGreenColorBolder));
            holder.tvElementPayChoosePlan.setTextColor(ctx.getResources().getColor(R.color.middleGreenColorBolder));
        }

        holder.llLinearLayoutWholeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, then rebinds all rows so any change
                // the listener made is shown.
                onClickListener.rowClick(v, position);
                notifyDataSetChanged();
            }
        });
    }

    public interface DashboardListeners {
        void rowClick(View v, int position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 if reading the size throws, for example when the list is null.
        try {
            return planList.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
