/*
 * Fills leaderboard rows from a list of LeaderBoard entries, choosing which fields to show by a
 * type string given at construction: "student", "school" or "city". Each row also gets a rank
 * derived from its position and a correct/wrong score.
 */
package com.ralsanor.Adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.LeaderBoard;
import com.ralsanor.net.R;

import java.util.List;

public class AdapterLeaderBoard extends RecyclerView.Adapter<AdapterLeaderBoard.LeaderViewHolder> {
    List<LeaderBoard> boardList;
    /**
     * Compared with equals, so it must be non-null; only the three named values set the name text.
     */
    String type;

    public AdapterLeaderBoard(List<LeaderBoard> boardList,String type) {
        this.boardList = boardList;
        this.type=type;
    }

    @Override
    public LeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_leader_board, parent, false);

        return new LeaderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LeaderViewHolder holder, int position) {
        LeaderBoard item = boardList.get(position);
        // Logs each bound entry's correct and wrong counts at error level.
        Log.e("item correct", String.valueOf(item.getCorrect()));
        Log.e("item wrong", String.valueOf(item.getWrong()));
        if(type.equals("student")) {
            // An empty full name falls back to the phone number.
            if (!TextUtils.isEmpty(item.getFullname())) {
                holder.name.setText(item.getFullname());
            } else {
                holder.name.setText(item.getPhone());
            }
            if (!TextUtils.isEmpty(item.getSchool_name())) {
                holder.schoolName.setText((item.getSchool_name()));
            } else {
                // Cleared explicitly because rows are recycled and could otherwise keep another
                // student's school name.
                holder.schoolName.setText("");
            }
        }else if(type.equals("school")){
            holder.name.setText(item.getSchool_name());
        } else if(type.equals("city")){
            holder.name.setText(item.getCityName());
            // Only city rows set the image, using a drawable resource id held by the entry.
            holder.userProifle.setImageResource(item.getProfile());
        }
        // The top three are shown above the list, so position 0 shows rank 4.
        holder.rank.setText(String.valueOf(position + 4));
        // e.g. 8 correct and 2 wrong shows "8/2".
        holder.score.setText(item.getCorrect()+"/"+item.getWrong());
    }

    @Override
    public int getItemCount() {
        return boardList.size();
    }

    public class LeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView userProifle;
        public TextView name, score, rank, schoolName;
RelativeLayout mainIem;
        public LeaderViewHolder(View view) {
            super(view);
            mainIem=view.findViewById(R.id.list_main_item);
            userProifle = view.findViewById(R.id.list_student_image);
            name = view.findViewById(R.id.list_student_name);
            schoolName = view.findViewById(R.id.list_student_school);
            score = view.findViewById(R.id.list_student_score);
            rank = view.findViewById(R.id.list_student_rank);
        }
    }
}
