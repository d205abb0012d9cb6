/*
 * Shows question rows in a RecyclerView, each with a title and one of three looks: a score, an eye
 * icon, or a lock icon. The look depends on the question's unlocked status and its result score.
 * onBindViewHolder picks the look for each row. For clickable looks it attaches a handler that
 * passes the tapped view and position to the DashboardListeners given to the constructor. Icons
 * load through Picasso from drawable resources and are tinted for each look.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.ElementQuestionList;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import java.util.List;

@SuppressWarnings("ALL")
public class AdapterQuestionList extends RecyclerView.Adapter<AdapterQuestionList.MyViewHolder> {


  private List<ElementQuestionList> questionList;
  private Context ctx;
  String searchText = "";

  int row_index = -1;

  public DashboardListeners onClickListener;

  public interface DashboardListeners {
    void rowClick(View v, int position);
  }


  public class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView tvElementQuestionListName,tvElementQuestionListScore;
    LinearLayout llElementQuestionListMainLayout;
    ImageView ivElementQuestionListIcon;

    public MyViewHolder(View view) {
      super(view);
      llElementQuestionListMainLayout = view.findViewById(R.id.llElementQuestionListMainLayout);
      tvElementQuestionListName = view.findViewById(R.id.tvElementQuestionListName);
      tvElementQuestionListScore = view.findViewById(R.id.tvElementQuestionListScore);
      ivElementQuestionListIcon = view.findViewById(R.id.ivElementQuestionListIcon);
    }

  }


  public AdapterQuestionList(Context context, List<ElementQuestionList> questionList, DashboardListeners dashboardListener) {
    this.questionList = questionList;
    this.ctx = context;
    this.onClickListener = dashboardListener;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.element_question_list, parent, false);

    return new MyViewHolder(view);
  }
  @Override
  public void onBindViewHolder(MyViewHolder holder, final int position) {
    ElementQuestionList element_obj = questionList.get(position);
    holder.tvElementQuestionListName.setText(""+element_obj.getQuestion_title());
    Log.e("gggggggggggg",""+element_obj.getResult_score());
    // The icon and score are hidden before the state check so recycled rows start blank, and each
    // branch turns on only what it needs.
    holder.ivElementQuestionListIcon.setVisibility(View.GONE);
    holder.tvElementQuestionListScore.setVisibility(View.GONE);

    // An unlocked question with a score of 0 or more shows that score as a percentage, for example
    // 75 shows "75%", and the row becomes clickable.
    if(element_obj.isStatus() && element_obj.getResult_score() >=0 ){
      holder.tvElementQuestionListScore.setVisibility(View.VISIBLE);
        holder.tvElementQuestionListScore.setText(element_obj.getResult_score()+"%");
      holder.llElementQuestionListMainLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The listener receives the position captured when this row was bound, not a position
          // looked up at tap time.
          onClickListener.rowClick(v, position);

        }
      });
    }
    else{

      // unlocked but not yet attempted (score -1)
      if(element_obj.isStatus() && element_obj.getResult_score() == -1){
        holder.ivElementQuestionListIcon.setVisibility(View.VISIBLE);

        // The error drawable is the same eye resource, so a failed load still shows the eye.
        Picasso.with(ctx)
            .load(R.drawable.ic_eye)
            .error(ctx.getResources().getDrawable(R.drawable.ic_eye, null))
            .into(holder.ivElementQuestionListIcon);
        // Both icon branches set a tint, so a recycled icon view does not keep the other look's
        // tint color.
        ImageViewCompat.setImageTintList(holder.ivElementQuestionListIcon,ColorStateList.valueOf(ctx.getResources().getColor(R.color.eye_color)));
        holder.llElementQuestionListMainLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onClickListener.rowClick(v, position);

          }
        });
      }
      else {
        // Locked rows get the lock icon, and this branch clears any click listener a recycled row
        // had. An unlocked row with a score below -1 shows neither an icon nor a score.
        holder.llElementQuestionListMainLayout.setOnClickListener(null);
        if(!element_obj.isStatus()){
          holder.ivElementQuestionListIcon.setVisibility(View.VISIBLE);
          // The lock icon follows the same Picasso pattern as the eye, with a light_black tint in
          // place of eye_color.
          Picasso.with(ctx)
              .load(R.drawable.ic_lock)
              .error(ctx.getResources().getDrawable(R.drawable.ic_lock, null))
              .into(holder.ivElementQuestionListIcon);
          ImageViewCompat.setImageTintList(holder.ivElementQuestionListIcon,ColorStateList.valueOf(ctx.getResources().getColor(R.color.light_black)));
        }

      }
    }

  }

  @Override
  public int getItemCount() {

    // Returns the list size, or 0 when reading it throws, for example when the constructor was
    // given a null list.
    try {

      return questionList.size();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }


}
