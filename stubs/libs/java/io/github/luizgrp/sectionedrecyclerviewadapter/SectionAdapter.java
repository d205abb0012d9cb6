// Stand-in for SectionedRecyclerViewAdapter's SectionAdapter: change notices for one section's
// items, translated to positions in the whole list.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public class SectionAdapter {

    private final SectionedRecyclerViewAdapter adapter;
    private final Section section;

    SectionAdapter(SectionedRecyclerViewAdapter adapter, Section section) {
        this.adapter = adapter;
        this.section = section;
    }

    /** @param position the item's position within the section */
    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(firstItemPosition() + position);
    }

    public void notifyAllItemsChanged() {
        adapter.notifyItemRangeChanged(firstItemPosition(), section.getContentItemsTotal());
    }

    private int firstItemPosition() {
        return adapter.getSectionPosition(section) + (section.hasHeader() ? 1 : 0);
    }
}
