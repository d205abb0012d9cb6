/*
 * Binds a list of HotBook items into cards that show a cover image, a title and a dollar price.
 * Picasso loads each cover from its URL, or loads the noimage drawable when the cover string is
 * empty. A tap on a card passes its HotBook to the listener set through setOnItemClickListener.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.HotBook;
import com.ralsanor.net.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HotBookAdapter  extends RecyclerView.Adapter<HotBookAdapter.ViewHolder> {

    List<HotBook> hotBookList;
    Context context;
    onItemClickListener onItemClickListener;

    public HotBookAdapter(List<HotBook> hotBookList, Context context) {
        this.hotBookList = hotBookList;
        this.context = context;
    }

    /**
     * Must be called before any card is tapped, since the click handler calls this field without a
     * check.
     */
    public void setOnItemClickListener(HotBookAdapter.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.book_home_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HotBook hotBook = hotBookList.get(position);
        holder.bookNameTextView.setText(hotBook.getTitle());
        // Prices keep Java's double text form: 12.5 shows "$12.5", 10 shows "$10.0", and only zero
        // shows "$0".
        holder.tvPrice.setText("$"+formatDouble(hotBook.getPrice()));

        // An empty cover string skips the network and loads the noimage drawable directly. With a
        // URL, noimage is also the placeholder and the fallback on error.
        if (!hotBook.getBookCover().isEmpty()) {
            Picasso.with(context).load(hotBook.getBookCover()).error(R.drawable.noimage)
                    .placeholder(R.drawable.noimage).into(holder.bookCoverImageView);
        } else {
            Picasso.with(context).load(R.drawable.noimage).error(R.drawable.noimage).placeholder(R.drawable.noimage).into(holder.bookCoverImageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(hotBook);
            }
        });
    }

    @Override
    public int getItemCount() {
        return hotBookList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView bookCoverImageView;
        TextView bookNameTextView;
        TextView tvPrice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            bookCoverImageView = itemView.findViewById(R.id.book_cover_image);
            tvPrice = itemView.findViewById(R.id.book_price);
            bookNameTextView = itemView.findViewById(R.id.book_name);
        }
    }

    //    method to judge if the number double is 0 or not.
    String formatDouble(double value) {
        // Exact comparison, so only 0.0 or -0.0 gives "0", and a value such as 0.001 goes through
        // String.valueOf.
        if (value == 0) {
            return "0";
        } else {
            return String.valueOf(value);
        }
    }

    public interface onItemClickListener {
        void onItemClick(HotBook hotBook);
    }


}
