/*
 * Binds billing records into RecyclerView rows, where each record's type decides whether the row
 * shows a header section or a data section. The constructor stores the list, the context and the
 * listener. onCreateViewHolder inflates a row, MyViewHolder caches its views, and onBindViewHolder
 * fills them from the record at the given position. Dates arrive as "yyyy-MM-dd HH:mm:ss" text,
 * and the end date is reformatted for display.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.ElementPreviousBilling;
import com.ralsanor.net.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ALL")
public class AdapterPreviousBilling extends RecyclerView.Adapter<AdapterPreviousBilling.MyViewHolder> {


  private List<ElementPreviousBilling> billingList;
  private Context ctx;
  String searchText = "";

  int row_index = -1;

  public DashboardListeners onClickListener;

  public interface DashboardListeners {
    void rowClick(View v, int position);
  }


  public class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView tvActivityBillingNo, tvActivityBillingAMount, tvActivityBillingStartDate, tvActivityBillingEndDate;
    LinearLayout llBillingHeader, llBillingMainData;

    public MyViewHolder(View view) {
      super(view);
      llBillingMainData = view.findViewById(R.id.llBillingMainData);
      llBillingHeader = view.findViewById(R.id.llBillingHeader);
      tvActivityBillingNo = view.findViewById(R.id.tvActivityBillingNo);
      tvActivityBillingAMount = view.findViewById(R.id.tvActivityBillingAMount);
      tvActivityBillingStartDate = view.findViewById(R.id.tvActivityBillingStartDate);
      tvActivityBillingEndDate = view.findViewById(R.id.tvActivityBillingEndDate);

    }

  }


  public AdapterPreviousBilling(Context context, List<ElementPreviousBilling> billingList, DashboardListeners dashboardListener) {
    this.billingList = billingList;
    this.ctx = context;
    this.onClickListener = dashboardListener;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.element_previous_billing, parent, false);

    return new MyViewHolder(view);
  }
  @Override
  public void onBindViewHolder(MyViewHolder holder, final int position) {
    final ElementPreviousBilling elementit = billingList.get(position);
    // Both sections are hidden first so that a recycled row which last showed the other type does
    // not keep it visible. Type 0 then shows only the header, and any other value shows only the
    // data section.
    holder.llBillingHeader.setVisibility(View.GONE);
    holder.llBillingMainData.setVisibility(View.GONE);

    if(elementit.getType() == 0){
    holder.llBillingHeader.setVisibility(View.VISIBLE);
    }else{
      holder.llBillingMainData.setVisibility(View.VISIBLE);

    }
    // The start-date view shows the record's class type, with "-----" when that text is null or
    // empty.
    if(TextUtils.isEmpty(elementit.getClassType())){
      holder.tvActivityBillingStartDate.setText("-----");
    }else {
      holder.tvActivityBillingStartDate.setText(elementit.getClassType());
    }

    String end_date = "";


    if (!elementit.getDatePaid().isEmpty()) {
      try {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(elementit.getDatePaid());
        new SimpleDateFormat("MM/dd/yyyy HH:mm");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (!elementit.getEndDate().isEmpty()) {
      try {
        // The end date is parsed with the seconds pattern and re-rendered as month/day/year with
        // 24-hour time and no seconds. If parsing throws, the exception is printed and the view
        // keeps whatever text it already held.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(elementit.getEndDate());
        SimpleDateFormat formateed_date = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        end_date = "" + formateed_date.format(date);
        holder.tvActivityBillingEndDate.setText("" + end_date);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // An empty end date shows "-----", so a recycled row does not keep an earlier record's date.
      holder.tvActivityBillingEndDate.setText("-----");

    }
    // Row numbers are one-based, so position 0 shows "1". The amount is prefixed with a dollar
    // sign exactly as returned, with no number formatting.
    int i = position + 1;
    holder.tvActivityBillingNo.setText("" + i);
    holder.tvActivityBillingAMount.setText("$" + elementit.getAmount());

  }

  @Override
  public int getItemCount() {

    // Returns the list size, or 0 when reading it throws, for example when the constructor was
    // given a null list.
    try {

      return billingList.size();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }


}
