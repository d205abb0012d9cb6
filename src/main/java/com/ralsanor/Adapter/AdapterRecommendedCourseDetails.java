/*
 * Lists lessons in a RecyclerView, each row showing a one-based number, a title and a duration.
 * onBindViewHolder reads the record at the given position and shows "-----" for an empty title or
 * duration. It turns a duration given in whole seconds into minutes-and-seconds text.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.ElementLessons;
import com.ralsanor.net.R;

import java.util.List;

@SuppressWarnings("ALL")
public class AdapterRecommendedCourseDetails extends RecyclerView.Adapter<AdapterRecommendedCourseDetails.MyViewHolder> {


  private List<ElementLessons> lessonList;
  private Context ctx;
  String searchText = "";

  int row_index = -1;

  public DashboardListeners onClickListener;

  public interface DashboardListeners {
    void rowClick(View v, int position);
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


  public AdapterRecommendedCourseDetails(Context context, List<ElementLessons> lessonList, DashboardListeners dashboardListener) {
    this.lessonList = lessonList;
    this.ctx = context;
    this.onClickListener = dashboardListener;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.element_lesson_details, parent, false);

    return new MyViewHolder(view);
  }
  @Override
  public void onBindViewHolder(MyViewHolder holder, final int position) {
    // The whole bind runs inside one try. An exception, such as a NumberFormatException from a
    // non-numeric duration, is printed, and the views not yet set keep whatever text the recycled
    // row had.
    try{
      ElementLessons element_obj = lessonList.get(position);
      // Position 0 shows "1.", position 1 shows "2.", and so on.
      holder.tvElementDetailsNo.setText((position+1)+".");
      if(!element_obj.getTitle().isEmpty()){
        holder.tvElementLessonDetailsName.setText(""+element_obj.getTitle());
      }
      else{
        holder.tvElementLessonDetailsName.setText("-----");
      }
      if(!element_obj.getDuration().isEmpty()){
        // duration is in seconds; shown as minutes : seconds
        int totalSecs = Integer.parseInt(element_obj.getDuration());
        // For example, 3725 seconds gives 62 minutes and 5 seconds.
        int minutes = totalSecs / 60;
        // Taking the remainder by 3600 first does not change the result because 3600 is a multiple
        // of 60, so seconds equals totalSecs % 60.
        int seconds = (totalSecs % (3600)) % 60;
        // %02d pads to two digits, so 62 and 5 show as "62 : 05".
        holder.tvElementLessonDetailsTime.setText(String.format("%02d : %02d",minutes,seconds));
      }else{
        holder.tvElementLessonDetailsTime.setText("-----");
      }
    }catch (Exception e){
      e.printStackTrace();
    }


  }

  @Override
  public int getItemCount() {

    // Returns the list size, or 0 when reading it throws, for example when the constructor was
    // given a null list.
    try {

      return lessonList.size();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }


}
