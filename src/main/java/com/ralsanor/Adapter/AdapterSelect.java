/*
 * Presents a single-choice list of country entries, each showing a name with its phone code.
 * row_index holds the selected position, and -1 means nothing is selected. Tapping a row stores
 * its position, redraws every row so that only that row shows green text and a check mark, and
 * then notifies the listener.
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
public class AdapterSelect extends RecyclerView.Adapter<AdapterSelect.MyViewHolder> {


  private List<ElementCountryCode> countryCodeList;
  private Context ctx;
  String searchText = "";

  /**
   * Starts at -1 so that no row matches and none is highlighted until the first tap.
   */
  int row_index = -1;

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


  public AdapterSelect(Context context, List<ElementCountryCode> countryCodeList, DashboardListeners dashboardListener) {
    this.countryCodeList = countryCodeList;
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
    ElementCountryCode obj_element = countryCodeList.get(position);
    if(!obj_element.getName().isEmpty()){
      // The name is followed by four spaces and the phone code in parentheses. An empty name shows
      // only "-----", without the code.
      holder.tvElementSelectName.setText(""+obj_element.getName() +"    ("+obj_element.getPhonecode()+")");
    }
    else {
      holder.tvElementSelectName.setText("-----");
    }

    // Both branches set the color and the check visibility, so a recycled row never keeps a
    // highlight meant for another position.
    if (row_index == position) {
      holder.tvElementSelectName.setTextColor(ctx.getResources().getColor(R.color.middleGreenColor));
      holder.ivElementSelectCheck.setVisibility(View.VISIBLE);
    }
    else{
      holder.tvElementSelectName.setTextColor(ctx.getResources().getColor(R.color.colorBlack));
      holder.ivElementSelectCheck.setVisibility(View.GONE);
    }

    holder.llLinearLayoutWholeRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


        // row_index is set before notifyDataSetChanged so that the redraw highlights the new row
        // and clears the old one. The listener then gets the position captured at bind time.
        row_index = position;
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

      return countryCodeList.size();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }


}
