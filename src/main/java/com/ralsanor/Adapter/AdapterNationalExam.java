/*
 * Lists either classes or subjects as tappable rows, depending on a type string fixed at
 * construction. The value "books" switches every method to classList and any other value uses
 * subjectList. Each row shows a name, and a tap hands the item's id string to the registered
 * OnItemClickListener.
 */
package com.ralsanor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Element.ElementClass;
import com.ralsanor.Element.ElementSubject;
import com.ralsanor.net.R;

import java.util.List;

public class AdapterNationalExam extends RecyclerView.Adapter<AdapterNationalExam.NationalExamViewHolder> {

    /**
     * Must be set through setOnItemClickListener before any row is tapped, because the click
     * handlers call it without a check.
     */
    OnItemClickListener onItemClickListener;
    Context context;
    List<ElementSubject> subjectList;
    List<ElementClass> classList;
    String type;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Type must be non-null. Only the list that matches the type is kept: "books" keeps classList,
     * and any other type keeps subjectList.
     */
    public AdapterNationalExam(List<ElementSubject> subjectList, List<ElementClass> classList, Context context, String type) {
        this.context = context;
        this.type = type;
        if (type.equals("books")) {
            this.classList = classList;
        } else {
            this.subjectList = subjectList;
        }
    }

    @Override
    public AdapterNationalExam.NationalExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context from the constructor, not with the parent's context.
        View itemView = LayoutInflater.from(context).inflate(R.layout.exam_list_of_subjects, parent, false);
        return new AdapterNationalExam.NationalExamViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AdapterNationalExam.NationalExamViewHolder holder, int position) {
        // Uses the same "books" test as the constructor, so it reads the only list that was kept.
        if (type.equals("books")) {
            holder.subjectName.setText(classList.get(position).getClassDesc());
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the class again with the bound position when the tap happens, so
                    // the id comes from whatever the list holds at that index at that moment.
                    onItemClickListener.onItemClick(classList.get(position).getClassId());
                }
            });
        } else {
            // The subject is captured at bind time, so a tap reports the id of the subject that
            // was shown.
            ElementSubject nationalExamSubject = subjectList.get(position);
            holder.subjectName.setText(nationalExamSubject.courseName);
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(nationalExamSubject.id);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Every type other than "books" counts subjectList.
        if (type.equals("books")) {
            return classList.size();
        } else {
            return subjectList.size();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    public class NationalExamViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectName;
        public LinearLayout linearLayout;

        public NationalExamViewHolder(View itemView) {
            super(itemView);
            subjectName = itemView.findViewById(R.id.national_exam_subject);
            linearLayout = itemView.findViewById(R.id.national_exam_layout);
        }
    }
}
