// Stand-in for expandablerecyclerview's ExpandableRecyclerViewAdapter: a RecyclerView adapter over
// groups that start collapsed; tapping a group row shows or hides its children.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int GROUP = 1;
    private static final int CHILD = 2;

    protected ExpandableList expandableList;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public List<? extends ExpandableGroup> getGroups() {
        return expandableList.groups;
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getUnflattenedPosition(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CHILD) {
            return onCreateChildViewHolder(parent, viewType);
        }
        GVH holder = onCreateGroupViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                toggleGroup(holder, position);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] groupAndChild = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.groups.get(groupAndChild[0]);
        if (groupAndChild[1] >= 0) {
            onBindChildViewHolder((CVH) holder, position, group, groupAndChild[1]);
            return;
        }
        GVH groupHolder = (GVH) holder;
        onBindGroupViewHolder(groupHolder, position, group);
        if (expandableList.isGroupExpanded(groupAndChild[0])) {
            groupHolder.expand();
        } else {
            groupHolder.collapse();
        }
    }

    private void toggleGroup(GVH holder, int flatPosition) {
        int groupIndex = expandableList.getUnflattenedPosition(flatPosition)[0];
        int children = expandableList.groups.get(groupIndex).getItems().size();
        // A tap only notifies the child range and calls expand or collapse on the holder, so
        // onBindGroupViewHolder does not run again for the group row; the library's adapter also
        // notifies a change on the group row.
        if (expandableList.toggleGroup(groupIndex)) {
            notifyItemRangeInserted(flatPosition + 1, children);
            holder.expand();
        } else {
            notifyItemRangeRemoved(flatPosition + 1, children);
            holder.collapse();
        }
    }
}
