/*
 * Presents a single-choice list of names like AdapterSelect, adding a preselection phase. Until
 * the first tap, every row whose getCurrent_selected is not -1 is shown as selected, so several
 * rows can appear checked at once. A tap records row_index and sets onlyOnce to a nonzero value,
 * which ends the preselection phase. The full redraw that follows then marks only the tapped row
 * and notifies the listener.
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

import com.ralsanor.Element.ElementCountryCode;
import com.ralsanor.net.R;

import java.util.List;

@SuppressWarnings("ALL")
public class AdapterSelectFurtherDetail extends RecyclerView.Adapter<AdapterSelectFurtherDetail.MyViewHolder> {


  private List<ElementCountryCode> optionList;
  private Context ctx;
  String searchText = "";
  Boolean showSponser = false;
  int row_index = -1;
  /**
   * A value of 0 means no row has been tapped, and any other value turns off preselected
   * highlighting. The click handler sets it to 3.
   */
  int onlyOnce = 0;
  public DashboardListeners onClickListener;

  public interface DashboardListeners {
    void rowClick(View v, int position);
  }


  public class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView tvElementSelectName;
    CardView llLinearLayoutWholeRow;
    ImageView ivElementSelectCheck;

    public MyViewHolder(View view) {
      super(view);
      ivElementSelectCheck = view.findViewById(R.id.ivElementSelectCheck);
      tvElementSelectName = view.findViewById(R.id.tvElementSelectName);
      llLinearLayoutWholeRow = view.findViewById(R.id.llLinearLayoutWholeRow);
    }

  }


  public AdapterSelectFurtherDetail(Context context, List<ElementCountryCode> optionList, DashboardListeners dashboardListener) {
    this.optionList = optionList;
    this.ctx = context;
    this.onClickListener = dashboardListener;
  }
  public AdapterSelectFurtherDetail(Boolean sponser,Context context, List<ElementCountryCode> optionList, DashboardListeners dashboardListener) {
    showSponser = sponser;
    this.optionList = optionList;
    this.ctx = context;
    this.onClickListener = dashboardListener;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.element_select, parent, false);

    return new MyViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {


    ElementCountryCode obj_element = optionList.get(position);
    // Unlike AdapterSelect, only the name is shown, or "-----" when it is empty.
    if(!obj_element.getName().isEmpty()){
      holder.tvElementSelectName.setText(""+obj_element.getName());
    }
    else {
      holder.tvElementSelectName.setText("-----");
    }
    // This tap-based check runs first, and the preselection block below overrides it while
    // onlyOnce is 0. In that phase row_index is still -1, so no row matches here.
    if (row_index == position) {
      holder.tvElementSelectName.setTextColor(ctx.getResources().getColor(R.color.middleGreenColor));
      holder.ivElementSelectCheck.setVisibility(View.VISIBLE);
    }
    else{
      holder.tvElementSelectName.setTextColor(ctx.getResources().getColor(R.color.colorBlack));
      holder.ivElementSelectCheck.setVisibility(View.GONE);
    }
    // until the user picks a row, the preselected entries are highlighted
    if(onlyOnce == 0)
    {
      // Any value other than -1 counts as preselected. Both branches set color and visibility so
      // that recycled rows are fully reset.
      if(obj_element.getCurrent_selected() != -1)
      {
        holder.tvElementSelectName.setTextColor(ctx.getResources().getColor(R.color.middleGreenColor));
        holder.ivElementSelectCheck.setVisibility(View.VISIBLE);

      }else {
        holder.tvElementSelectName.setTextColor(ctx.getResources().getColor(R.color.colorBlack));
        holder.ivElementSelectCheck.setVisibility(View.GONE);
      }
    }

    holder.llLinearLayoutWholeRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


        row_index = position;
        // onlyOnce is changed before notifyDataSetChanged, so the redraw skips the preselection
        // block and clears every preselected highlight except the tapped row.
        onlyOnce = 3;
        notifyDataSetChanged();
        onClickListener.rowClick(v, position);

      }
    });
  }

  @Override
  public int getItemCount() {

    // Returns the list size, or 0 when reading it throws, for example when the constructor was
    // given a null list.
    try {

      return optionList.size();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }


}
