/*
 * Shows a flat list of lesson comments in which each row is either a top-level comment or a reply,
 * picked by the comment's type, using one inflated layout that holds both forms. onBindViewHolder
 * first hides both forms and both divider lines. It then shows the matching form and fills in the
 * name, the text, an avatar loaded with Picasso and a relative age worked out from the comment's
 * timestamp. The adapter keeps the caller's list reference, so that list decides what is shown.
 * Taps on the reply control of a top-level comment go to the listener given at construction, with
 * the bound position.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.ElementLessonComments;
import com.ralsanor.Utils.CircleImageView;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdapterLessonCommentList extends RecyclerView.Adapter<AdapterLessonCommentList.MyViewHolder> {

    private Context ctx;

    private List<ElementLessonComments> commentList;
    /**
     * Receives reply taps from top-level rows, and is called without a null check when such a tap
     * happens.
     */
    public DashboardListeners onClickListener;

    /**
     * Holds the views for both the top-level form and the reply form, because every row inflates
     * the same layout and only the visibility differs.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvElementEnrollCommentUsername, tvElementEnrollCommentListComment, tvElementEnrollCommentListDaysAgo, tvElementLessonCommentListReply;

        public TextView replyUsername, tvElementLessonReplyComment, tvElementLessonReplyTime;
        public TextView bottomLine, bottomLineLast;

        LinearLayout llElementLessonMainCommentLayout, llElementLessonReplyCommentLayout;

        CircleImageView civElementCommentListImg, civElementLessonReplyImage;

        public MyViewHolder(View view) {
            super(view);
            tvElementEnrollCommentUsername = view.findViewById(R.id.tvElementEnrollCommentUsername);
            tvElementEnrollCommentListComment = view.findViewById(R.id.tvElementEnrollCommentListComment);
            tvElementEnrollCommentListDaysAgo = view.findViewById(R.id.tvElementEnrollCommentListDaysAgo);
            bottomLine = view.findViewById(R.id.bottomLine);
            bottomLineLast = view.findViewById(R.id.bottomLineLast);
            civElementCommentListImg = view.findViewById(R.id.civElementCommentListImg);

            //reply
            civElementLessonReplyImage = view.findViewById(R.id.civElementLessonReplyImage);
            replyUsername = view.findViewById(R.id.replyUsername);
            tvElementLessonReplyComment = view.findViewById(R.id.tvElementLessonReplyComment);
            tvElementLessonReplyTime = view.findViewById(R.id.tvElementLessonReplyTime);


            llElementLessonMainCommentLayout = view.findViewById(R.id.llElementLessonMainCommentLayout);
            llElementLessonReplyCommentLayout = view.findViewById(R.id.llElementLessonReplyCommentLayout);

            tvElementLessonCommentListReply = view.findViewById(R.id.tvElementLessonCommentListReply);

        }
    }


    /**
     * Keeps the list and the listener exactly as passed in, so later changes to the list show up
     * after the caller notifies the adapter.
     */
    public AdapterLessonCommentList(Context ctx, List<ElementLessonComments> commentList, DashboardListeners onClickListener) {
        this.commentList = commentList;
        this.ctx = ctx;
        this.onClickListener = onClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.element_lesson_comment_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ElementLessonComments comment = commentList.get(position);

        // Recycled holders may still carry the visibility from an earlier row, so everything is
        // hidden before the branch below shows the right parts.
        holder.llElementLessonMainCommentLayout.setVisibility(View.GONE);
        holder.llElementLessonReplyCommentLayout.setVisibility(View.GONE);
        holder.bottomLineLast.setVisibility(View.GONE);
        holder.bottomLine.setVisibility(View.GONE);

        // Type 0 means a top-level comment, and any other value is drawn as a reply.
        if (comment.getType() == 0) {
            holder.llElementLessonMainCommentLayout.setVisibility(View.VISIBLE);

            // Username, comment, profile picture and date must be non-null, because isEmpty is
            // called on each of them; an empty value shows the placeholder "-----" instead.
            if (!comment.getUsername().isEmpty()) {
                holder.tvElementEnrollCommentUsername.setText("" + comment.getUsername());
            } else {
                holder.tvElementEnrollCommentUsername.setText("-----");
            }

            if (!comment.getComment().isEmpty()) {
                holder.tvElementEnrollCommentListComment.setText("" + comment.getComment());
            } else {
                holder.tvElementEnrollCommentListComment.setText("-----");
            }

            // A non-empty URL loads with the nouser drawable as placeholder and as error image; an
            // empty one loads the nouser drawable directly.
            if(!comment.getProfilePic().isEmpty()) {
                Picasso.with(ctx).load(comment.getProfilePic()).error(R.drawable.nouser)
                        .placeholder(R.drawable.nouser).into(holder.civElementCommentListImg);
            } else {
                Picasso.with(ctx).load(R.drawable.nouser).error(R.drawable.nouser)
                        .placeholder(R.drawable.nouser).into(holder.civElementCommentListImg);
            }

            // The timestamp must match yyyy-MM-dd HH:mm:ss (24-hour clock) for the parse below to
            // succeed.
            if (!comment.getDateCommented().isEmpty()) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date tempDate = dateFormat.parse(comment.getDateCommented());

                    final Calendar cal = Calendar.getInstance();
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Formatting the current time and parsing it back drops the milliseconds, so
                    // both times are compared to the whole second.
                    Date tempDate2 = dateFormat2.parse(dateFormat2.format(cal.getTime()));

                    //compare dates
                    long difference = tempDate2.getTime() - tempDate.getTime();
                    // less than an hour ago
                    if (TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS) < 1) {
                        // TimeUnit.convert truncates, so a gap of 45 minutes gives 0 hours and
                        // shows "45 min ago". A timestamp later than now gives a negative
                        // difference, which also lands in this branch.
                        long diff = TimeUnit.MINUTES.convert(difference, TimeUnit.MILLISECONDS);
                        holder.tvElementEnrollCommentListDaysAgo.setText(diff + " min ago");
                    } else if (TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS) < 1) {
                        // less than a day but more than an hour ago
                        long diff = TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS);
                        // A gap of 90 minutes gives 1 hour but 0 days, and shows "1 hours ago".
                        holder.tvElementEnrollCommentListDaysAgo.setText(diff + " hours ago");
                    } else if (TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS) >= 1) {
                        // a day or more
                        long diff = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
                        // A gap of 50 hours gives 2 days and shows "2 days ago".
                        holder.tvElementEnrollCommentListDaysAgo.setText(diff + " days ago");
                    }

                } catch (Exception e) {
                    // If parsing fails, the age text is left as it was, which for a recycled
                    // holder may be an earlier row's value.
                    e.printStackTrace();
                }

            } else {
                holder.tvElementEnrollCommentListDaysAgo.setText("-----");
            }
            holder.bottomLine.setVisibility(View.VISIBLE);

            // A comment with replies hides its divider, so it runs straight into its reply rows;
            // one without replies keeps the divider.
            if (comment.getReply_size() > 0) {
                holder.bottomLine.setVisibility(View.GONE);
            }

            holder.tvElementLessonCommentListReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // Passes the position captured at bind time, not the holder's current adapter
                    // position.
                    onClickListener.replyClick(v, position);
                }
            });
        } else {
            holder.bottomLine.setVisibility(View.GONE);

            // Reply rows fill the reply views with the same empty-value placeholders, avatar
            // fallback and age rules as top-level rows.
            holder.llElementLessonReplyCommentLayout.setVisibility(View.VISIBLE);
            if (!comment.getUsername().isEmpty()) {
                holder.replyUsername.setText("" + comment.getUsername());
            } else {
                holder.replyUsername.setText("-----");
            }

            if (!comment.getComment().isEmpty()) {
                holder.tvElementLessonReplyComment.setText("" + comment.getComment());
            } else {
                holder.tvElementLessonReplyComment.setText("-----");
            }

            if(!comment.getProfilePic().isEmpty()) {
                Picasso.with(ctx).load(comment.getProfilePic()).error(R.drawable.nouser)
                        .placeholder(R.drawable.nouser).into(holder.civElementLessonReplyImage);
            } else {
                Picasso.with(ctx).load(R.drawable.nouser).error(R.drawable.nouser)
                        .placeholder(R.drawable.nouser).into(holder.civElementLessonReplyImage);
            }

            if (!comment.getDateCommented().isEmpty()) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date tempDate = dateFormat.parse(comment.getDateCommented());

                    final Calendar cal = Calendar.getInstance();
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date tempDate2 = dateFormat2.parse(dateFormat2.format(cal.getTime()));

                    //compare dates
                    long difference = tempDate2.getTime() - tempDate.getTime();
                    // less than an hour ago
                    if (TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS) < 1) {
                        long diff = TimeUnit.MINUTES.convert(difference, TimeUnit.MILLISECONDS);
                        holder.tvElementLessonReplyTime.setText(diff + " min ago");
                    } else if (TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS) < 1) {
                        // less than a day but more than an hour ago
                        long diff = TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS);
                        holder.tvElementLessonReplyTime.setText(diff + " hours ago");
                    } else if (TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS) >= 1) {
                        // a day or more
                        long diff = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
                        holder.tvElementLessonReplyTime.setText(diff + " days ago");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                holder.tvElementLessonReplyTime.setText("-----");
            }

            // Only a reply marked as the last line shows the closing divider, which ends its
            // thread.
            if (comment.isLast_line()) {
                holder.bottomLineLast.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLineLast.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Implemented by the screen that hosts the list; replyClick receives the tapped view and the
     * row position.
     */
    public interface DashboardListeners {
        void replyClick(View v, int position);
        void rowClick(View v, int position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 if reading the size throws, for example when the list is null.
        try {
            return commentList.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
