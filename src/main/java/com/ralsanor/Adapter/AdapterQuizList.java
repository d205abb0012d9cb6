/*
 * Binds a quiz list into RecyclerView rows, where records of type 0 are chapter headers and all
 * other records are exercise rows. An exercise row shows one of four looks: a red "Solution Video"
 * title, a percentage score, an eye icon, or a lock or blank state. The first three looks forward
 * taps to DashboardListeners along with the bound position. Icons load through Picasso and are
 * tinted for each look. Each bind resets visibility and colors first so that recycled views do not
 * carry over another row's look.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.ElementQuizList;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import java.util.List;

@SuppressWarnings("ALL")
public class AdapterQuizList extends RecyclerView.Adapter<AdapterQuizList.MyViewHolder> {


  private List<ElementQuizList> quizList;
  private Context ctx;
  String searchText = "";

  int row_index = -1;

  public DashboardListeners onClickListener;

  public interface DashboardListeners {
    void rowClick(View v, int position);
  }


  public class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView tvElementQuizListNo, bottomLine, tvElementQuizListChapterName, tvElementQuizPercentageText, tvElementQuizExerciseTitle;
    LinearLayout llElementQuizListHeaderLayout, llElementQuizListMainLayout;
    ImageView ivElementQuizIcon;

    public MyViewHolder(View view) {
      super(view);
      llElementQuizListHeaderLayout = view.findViewById(R.id.llElementQuizListHeaderLayout);
      llElementQuizListMainLayout = view.findViewById(R.id.llElementQuizListMainLayout);
      tvElementQuizListNo = view.findViewById(R.id.tvElementQuizListNo);
      tvElementQuizListChapterName = view.findViewById(R.id.tvElementQuizListChapterName);
      tvElementQuizExerciseTitle = view.findViewById(R.id.tvElementQuizExerciseTitle);
      ivElementQuizIcon = view.findViewById(R.id.ivElementQuizIcon);
      tvElementQuizPercentageText = view.findViewById(R.id.tvElementQuizPercentageText);
      bottomLine = view.findViewById(R.id.bottomLine);
    }

  }


  public AdapterQuizList(Context context, List<ElementQuizList> quizList, DashboardListeners dashboardListener) {
    this.quizList = quizList;
    this.ctx = context;
    this.onClickListener = dashboardListener;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.element_quiz_list, parent, false);

    return new MyViewHolder(view);
  }
  @Override
  public void onBindViewHolder(MyViewHolder holder, final int position) {
  final  ElementQuizList element_obj = quizList.get(position);
    holder.llElementQuizListHeaderLayout.setVisibility(View.GONE);
    holder.llElementQuizListMainLayout.setVisibility(View.GONE);
    // Both layouts and the bottom line are hidden up front, and the chosen branch turns its own
    // pieces back on.
    holder.bottomLine.setVisibility(View.GONE);
    // Header rows attach no click handler. Any handler left from an earlier exercise row sits on
    // the main layout, which stays hidden here.
    if(element_obj.getType() == 0){
      holder.llElementQuizListHeaderLayout.setVisibility(View.VISIBLE);
      // The header shows the exercise id followed by a period and then the chapter title after a
      // space, so id 3 gives "3." beside " " plus the title.
      holder.tvElementQuizListNo.setText(element_obj.getExercise_id()+".");
      holder.tvElementQuizListChapterName.setText(" "+element_obj.getChapter_title());

    }
    else{
      holder.bottomLine.setVisibility(View.VISIBLE);
      holder.llElementQuizListMainLayout.setVisibility(View.VISIBLE);
      // The title color is reset to black because solution-video rows turn it red, and a recycled
      // row would otherwise stay red.
      holder.tvElementQuizExerciseTitle.setTextColor(ctx.getResources().getColor(R.color.colorBlack));
      holder.tvElementQuizExerciseTitle.setText(""+element_obj.getExercise_title());
      holder.ivElementQuizIcon.setVisibility(View.GONE);
      holder.tvElementQuizPercentageText.setVisibility(View.GONE);
      // The solution-video check comes first, so it wins over status and score. The exercise title
      // is replaced by the fixed label.
      if(element_obj.getSolutionVideo()){
        holder.tvElementQuizExerciseTitle.setTextColor(Color.RED);
        holder.tvElementQuizExerciseTitle.setText("Solution Video");
        holder.ivElementQuizIcon.setVisibility(View.GONE);
        holder.llElementQuizListMainLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onClickListener.rowClick(v, position);

          }
        });
      }else if(element_obj.isStatus() && element_obj.getResult_score() > 0 ){
        holder.tvElementQuizPercentageText.setVisibility(View.VISIBLE);
        holder.tvElementQuizPercentageText.setText(element_obj.getResult_score()+"%");
        holder.llElementQuizListMainLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onClickListener.rowClick(v, position);

          }
        });
      }
      else{

          // An unlocked exercise with a score of 0 shows the eye icon and stays clickable.
          if(element_obj.isStatus() && element_obj.getResult_score() == 0){
            holder.ivElementQuizIcon.setVisibility(View.VISIBLE);

            // The error drawable is the same eye resource, so a failed load still shows the eye.
            Picasso.with(ctx)
                .load(R.drawable.ic_eye)
                .error(ctx.getResources().getDrawable(R.drawable.ic_eye, null))
                .into(holder.ivElementQuizIcon);
            // Each icon branch sets its own tint, so a recycled icon view does not keep the other
            // branch's color.
            ImageViewCompat.setImageTintList(holder.ivElementQuizIcon,ColorStateList.valueOf(ctx.getResources().getColor(R.color.eye_color)));
            holder.llElementQuizListMainLayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                onClickListener.rowClick(v, position);

              }
            });
          }
        else {
            // Locked rows show the lock icon, and this branch clears any click listener a recycled
            // row had. Unlocked rows with a negative score show neither an icon nor a percentage.
            holder.llElementQuizListMainLayout.setOnClickListener(null);
            if(!element_obj.isStatus()){
              holder.ivElementQuizIcon.setVisibility(View.VISIBLE);
              // The lock icon is loaded the same way as the eye but tinted light_black.
              Picasso.with(ctx)
                  .load(R.drawable.ic_lock)
                  .error(ctx.getResources().getDrawable(R.drawable.ic_lock, null))
                  .into(holder.ivElementQuizIcon);
              ImageViewCompat.setImageTintList(holder.ivElementQuizIcon,ColorStateList.valueOf(ctx.getResources().getColor(R.color.light_black)));
            }

          }
      }

    }

  }

  @Override
  public int getItemCount() {

    // Returns the list size, or 0 when reading it throws, for example when the constructor was
    // given a null list.
    try {

      return quizList.size();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }


}
