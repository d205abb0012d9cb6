// Stand-in for expandablerecyclerview's GroupViewHolder: a group row; a tap on it expands or
// collapses the group, and expand()/collapse() tell the row which it now is.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    public void expand() {
    }

    public void collapse() {
    }
}
