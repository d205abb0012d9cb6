// Stand-in for expandablerecyclerview's ExpandableList: the groups, which of them are expanded,
// and the mapping between list ("flat") positions and group/child indexes.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {

    public final List<? extends ExpandableGroup> groups;
    private final boolean[] expanded;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    private int rows(int groupIndex) {
        return 1 + (expanded[groupIndex] ? groups.get(groupIndex).getItems().size() : 0);
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += rows(i);
        }
        return count;
    }

    /** Returns {groupIndex, childIndex} for a flat position; childIndex is -1 for the group row. */
    public int[] getUnflattenedPosition(int flatPosition) {
        for (int i = 0; i < groups.size(); i++) {
            if (flatPosition < rows(i)) {
                return new int[]{i, flatPosition - 1};
            }
            flatPosition -= rows(i);
        }
        throw new IndexOutOfBoundsException("No row " + flatPosition);
    }

    /** Flat position of the group's own row. */
    public int getFlattenedGroupIndex(int groupIndex) {
        int position = 0;
        for (int i = 0; i < groupIndex; i++) {
            position += rows(i);
        }
        return position;
    }

    /** Flat position of the child childIndex of group groupIndex (as if the group were expanded). */
    public int getFlattenedChildIndex(int groupIndex, int childIndex) {
        return getFlattenedGroupIndex(groupIndex) + 1 + childIndex;
    }

    /** @param packedPosition group index in the high 32 bits, child index in the low 32 bits */
    public int getFlattenedChildIndex(long packedPosition) {
        return getFlattenedChildIndex((int) (packedPosition >>> 32), (int) packedPosition);
    }

    public boolean isGroupExpanded(int groupIndex) {
        return expanded[groupIndex];
    }

    /** Flips the group and returns whether it is now expanded. */
    public boolean toggleGroup(int groupIndex) {
        expanded[groupIndex] = !expanded[groupIndex];
        return expanded[groupIndex];
    }
}
