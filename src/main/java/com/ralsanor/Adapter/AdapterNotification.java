/*
 * Shows notifications as clickable cards with a title, content, a reformatted date and a
 * read-state marker. Each bind sets every text, colour and visibility, so recycled holders carry
 * nothing over. A tap records the holder's current adapter position, passes it to the listener and
 * then rebinds every row. removeItem and restoreItem change the shared list in place and notify
 * the adapter of that single position.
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

import com.ralsanor.Element.ElementNotifications;
import com.ralsanor.net.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdapterNotification extends RecyclerView.Adapter<AdapterNotification.MyViewHolder> {

    private Context ctx;
    String searchText = "";

    /**
     * Adapter position of the last tapped row, or -1 before any tap.
     */
    int row_index = -1;

    private List<ElementNotifications> notificationList;
    public DashboardListeners onClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvElementNotificationTitle;
        public TextView tvElementNotificationDate, tvElementNotificationContent;


        ImageView ivElementNotificationStatus;

        CardView llLinearLayoutWholeRow;

        public MyViewHolder(View view) {
            super(view);
            ivElementNotificationStatus = view.findViewById(R.id.ivElementNotificationStatus);
            tvElementNotificationTitle = view.findViewById(R.id.tvElementNotificationTitle);
            tvElementNotificationDate = view.findViewById(R.id.tvElementNotificationDate);
            tvElementNotificationContent = view.findViewById(R.id.tvElementNotificationContent);
            llLinearLayoutWholeRow = view.findViewById(R.id.llLinearLayoutWholeRow);
        }
    }


    public AdapterNotification(Context ctx, List<ElementNotifications> notificationList, DashboardListeners onClickListener) {
        this.notificationList = notificationList;
        this.ctx = ctx;
        this.onClickListener = onClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.element_notifications, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ElementNotifications notification = notificationList.get(position);

        // Title, content and time must be non-null, because isEmpty is called on them; empty
        // values show "-----".
        if (!notification.getTitle().isEmpty()) {
            holder.tvElementNotificationTitle.setText("" + notification.getTitle());
        } else {
            holder.tvElementNotificationTitle.setText("-----");
        }

        if (!notification.getContent().isEmpty()) {
            holder.tvElementNotificationContent.setText("" + notification.getContent());
        } else {
            holder.tvElementNotificationContent.setText("-----");
        }

        // Parses with pattern yyyy-MM-dd hh:mm:ss and shows the result as MM/dd/yyyy hh:mm, which
        // drops the seconds. On a parse failure the date text keeps its earlier value.
        if (!notification.getNoti_time().isEmpty()) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date newDate = dateFormat.parse(notification.getNoti_time());
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy hh:mm");
                holder.tvElementNotificationDate.setText("" + dateFormat2.format(newDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.tvElementNotificationDate.setText("-----");
        }

        // A read_flag of 1 shows the status icon with a black title; any other value hides the
        // icon and uses the light colour.
        if (notification.getRead_flag() == 1) {
            holder.ivElementNotificationStatus.setVisibility(View.VISIBLE);
            holder.tvElementNotificationTitle.setTextColor(ctx.getResources().getColor(R.color.colorBlack));
        } else {
            holder.ivElementNotificationStatus.setVisibility(View.GONE);
            holder.tvElementNotificationTitle.setTextColor(ctx.getResources().getColor(R.color.light_black));
        }

        holder.llLinearLayoutWholeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition reflects removals and insertions made after the bind, unlike
                // the captured position.
                row_index = holder.getAdapterPosition();
                onClickListener.rowClick(v, row_index);
                // Rebinds all rows after the listener has run, so any change it made to the list
                // shows up.
                notifyDataSetChanged();
            }
        });
    }

    public interface DashboardListeners {
        void rowClick(View v, int position);
    }

    @Override
    public int getItemCount() {
        try {
            return notificationList.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Removes the item from the shared list first, so that getItemCount already matches when the
     * removal is announced.
     */
    public void removeItem(int position) {
        notificationList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Inserts at the given index, so an item taken out with removeItem can go back to its old
     * place.
     */
    public void restoreItem(ElementNotifications item, int position) {
        notificationList.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Returns the adapter's own list, so changes made through it also change what the adapter
     * shows.
     */
    public List<ElementNotifications> getData() {
        return notificationList;
    }
}
