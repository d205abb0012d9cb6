/*
 * Renders a list of ElementComments in a RecyclerView, each row showing the commenter's name,
 * comment text, profile picture and how long ago the comment was posted. Empty text fields show
 * "-----". A missing picture URL falls back to the bundled nouser drawable, which Picasso also
 * uses as the placeholder and on load errors. The posted date is first shown as raw text and then,
 * when it parses, replaced by a relative age computed against the device clock.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.ElementComments;
import com.ralsanor.Utils.CircleImageView;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdapterEnrollCommentList extends RecyclerView.Adapter<AdapterEnrollCommentList.MyViewHolder> {
    private List<ElementComments> commentList;
    private Context ctx;
    String searchText = "";
    public DashboardListeners onClickListener;

    public interface DashboardListeners {
        void rowClick(View v, int pos);
    }

    public AdapterEnrollCommentList(Context context, List<ElementComments> commentList, DashboardListeners comments) {
        this.commentList = commentList;
        this.ctx = context;
        this.onClickListener = comments;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.element_enroll_comment_list, parent, false);
        return new MyViewHolder(itemView);
    }

    int row_index = -1;

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ElementComments elementComments = commentList.get(position);

        if (!elementComments.getUsername().isEmpty()){
            holder.tvElementEnrollCommentUsername.setText("" + elementComments.getUsername());
        } else {
            holder.tvElementEnrollCommentUsername.setText("-----");
        }

        if (!elementComments.getComment().isEmpty()){
            holder.tvElementEnrollCommentListComment.setText("" + elementComments.getComment());
        } else {
            holder.tvElementEnrollCommentListComment.setText("-----");
        }

        // This raw date is a fallback: the block below overwrites it with a relative age, and if
        // parsing throws, the raw string is what stays on screen.
        if (!elementComments.getDateCommented().isEmpty()){
            holder.tvElementEnrollCommentListDaysAgo.setText("" + elementComments.getDateCommented());
        } else {
            holder.tvElementEnrollCommentListDaysAgo.setText("-----");
        }

        if (!TextUtils.isEmpty(elementComments.getProfilePic())) {
            Picasso.with(ctx).load(elementComments.getProfilePic()).error(R.drawable.nouser).placeholder(R.drawable.nouser).into(holder.civElementCommentListImg);
        } else {
            Picasso.with(ctx).load(R.drawable.nouser).error(R.drawable.nouser).placeholder(R.drawable.nouser).into(holder.civElementCommentListImg);
        }

        if (!elementComments.getDateCommented().isEmpty()){
            try {

                // The pattern carries no zone, so the stored string is read as time in the
                // device's default time zone.
                Date oldDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(elementComments.getDateCommented());
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Format of the date defined in the input String
                // Formatting the current time and parsing it back drops the milliseconds, so both
                // dates have whole-second precision before they are subtracted.
                Date currentDate = sdf.parse(sdf.format(cal.getTime()));
                long diff = currentDate.getTime() - oldDate.getTime();

                // TimeUnit.convert truncates toward zero, so 59 minutes 59 seconds counts as 0
                // hours and 47 hours counts as 1 day.
                Long diffHoures = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
                Long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                // Worked cases: a 45-minute gap gives 0 hours and shows "45 min ago"; a 5-hour gap
                // gives 0 days and shows "5 hours ago"; a 50-hour gap gives 2 days and shows "2
                // days ago". A date in the future gives a negative gap, which is below one hour
                // and so lands in the minutes branch.
                if (diffHoures<1){
                    Long diffM = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
                    holder.tvElementEnrollCommentListDaysAgo.setText(diffM + " min ago");
                }else{
                    if (diffDays < 1){
                        Long diffH = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
                        holder.tvElementEnrollCommentListDaysAgo.setText(diffH + " hours ago");
                    }else{
                        if (diffDays >= 1){
                            Long diffD = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                            holder.tvElementEnrollCommentListDaysAgo.setText(diffD + " days ago");
                        }
                    }
                }

            } catch (Exception e) {
                // A parse failure only logs the stack trace, which leaves the raw date text set
                // earlier in place.
                e.printStackTrace();
            }
        } else {
            holder.tvElementEnrollCommentListDaysAgo.setText("-----");
        }

    }

    @Override
    public int getItemCount() {
        // If the list reference is null, the size call throws and the adapter reports zero rows
        // instead of passing the exception on.
        try {
            return commentList.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvElementEnrollCommentUsername, tvElementEnrollCommentListComment, tvElementEnrollCommentListDaysAgo;
        CircleImageView civElementCommentListImg;


        public MyViewHolder(View view) {
            super(view);
            tvElementEnrollCommentUsername = view.findViewById(R.id.tvElementEnrollCommentUsername);
            tvElementEnrollCommentListComment = view.findViewById(R.id.tvElementEnrollCommentListComment);
            tvElementEnrollCommentListDaysAgo = view.findViewById(R.id.tvElementEnrollCommentListDaysAgo);
            civElementCommentListImg = view.findViewById(R.id.civElementCommentListImg);
        }
    }

}
