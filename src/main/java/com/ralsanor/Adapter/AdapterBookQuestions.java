/*
 * Shows a list of ElementBookQuestion items in a RecyclerView, one row per item with its
 * description and a dollar price, and passes a tap on a row to a listener. The list given to the
 * constructor is kept by reference and read on every bind and count, so the caller owns it and
 * must notify the adapter after changing it. The listener must be set through
 * setOnItemClickListener before any row is tapped.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.ElementBookQuestion;
import com.ralsanor.net.R;

import java.util.List;

public class AdapterBookQuestions
        extends RecyclerView.Adapter<AdapterBookQuestions.BookViewHolder> {
    List<ElementBookQuestion> questionList;
    Context context;
    /**
     * Assigned only by setOnItemClickListener; each row tap goes to whichever listener is held at
     * tap time, not at bind time.
     */
    OnItemClickListener onItemClickListener;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick(ElementBookQuestion data);
    }


    public AdapterBookQuestions(List<ElementBookQuestion> questionList, Context context) {
        this.questionList = questionList;
        this.context = context;
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but without attaching gives the row the parent's layout params
        // while leaving the attach step to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.book_list_item, parent, false);
        return new AdapterBookQuestions.BookViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final BookViewHolder holder, int position) {
        final ElementBookQuestion bookQuestion = questionList.get(position);

        holder.subjectName.setText(bookQuestion.getDescription());
        // Prices go through formatDouble, so 0.0 shows as "$0", 12.5 shows as "$12.5" and 12.0
        // shows as "$12.0".
        holder.price.setText("$" + formatDouble(bookQuestion.getPrice()));

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item captured at bind time is handed over, so a recycled row reports the
                // item it was last bound to.
                onItemClickListener.onItemClick(bookQuestion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    String formatDouble(double value) {
        if (value==0.0){
            return "0";
        }
        return String.valueOf(value);
    }


    public class BookViewHolder extends RecyclerView.ViewHolder {

        public TextView subjectName, price;
        public LinearLayout linearLayout;

        public BookViewHolder(View view) {
            super(view);
            subjectName = view.findViewById(R.id.national_exam_subject);
            linearLayout = view.findViewById(R.id.national_exam_layout);
            price = view.findViewById(R.id.book_price);
        }
    }
}
