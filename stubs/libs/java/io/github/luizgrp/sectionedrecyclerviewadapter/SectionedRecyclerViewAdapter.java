// Stand-in for SectionedRecyclerViewAdapter: a RecyclerView adapter over an ordered list of tagged
// Sections, each shown as its header row and its item rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<String> tags = new ArrayList<>();
    private final Map<String, Section> sections = new HashMap<>();
    /**
     * Each section added gets two new view types: base for its header, base + 1 for its items, so
     * a holder is only ever bound by the section that made it.
     */
    private final Map<Section, Integer> viewTypeBases = new IdentityHashMap<>();
    private final Map<Integer, Section> sectionsByViewType = new HashMap<>();
    private int nextViewType;

    public void addSection(String tag, Section section) {
        addSection(tags.size(), tag, section);
    }

    /** A section with the same tag is replaced; the new one goes at index (or last, when past the end). */
    public void addSection(int index, String tag, Section section) {
        Section replaced = sections.get(tag);
        if (replaced != null) {
            tags.remove(tag);
            Integer base = viewTypeBases.remove(replaced);
            sectionsByViewType.remove(base);
            sectionsByViewType.remove(base + 1);
        }
        tags.add(Math.max(0, Math.min(index, tags.size())), tag);
        sections.put(tag, section);
        if (!viewTypeBases.containsKey(section)) {
            viewTypeBases.put(section, nextViewType);
            sectionsByViewType.put(nextViewType, section);
            sectionsByViewType.put(nextViewType + 1, section);
            nextViewType += 2;
        }
    }

    public Section getSection(String tag) {
        return sections.get(tag);
    }

    public void removeAllSections() {
        tags.clear();
        sections.clear();
        viewTypeBases.clear();
        sectionsByViewType.clear();
    }

    public SectionAdapter getAdapterForSection(String tag) {
        Section section = sections.get(tag);
        if (section == null) {
            throw new IllegalArgumentException("No section tagged " + tag);
        }
        return new SectionAdapter(this, section);
    }

    public SectionAdapter getAdapterForSection(Section section) {
        return new SectionAdapter(this, section);
    }

    /** Position in the list of the section's first row. */
    int getSectionPosition(Section section) {
        int position = 0;
        for (String tag : tags) {
            Section current = sections.get(tag);
            if (current == section) {
                return position;
            }
            position += current.getSectionItemsTotal();
        }
        throw new IllegalArgumentException("Section not in this adapter");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (String tag : tags) {
            count += sections.get(tag).getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (String tag : tags) {
            Section section = sections.get(tag);
            int rows = section.getSectionItemsTotal();
            if (position < rows) {
                boolean header = section.hasHeader() && position == 0;
                return viewTypeBases.get(section) + (header ? 0 : 1);
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sectionsByViewType.get(viewType);
        boolean header = viewType == viewTypeBases.get(section);
        int layout = header ? section.headerResourceId : section.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (String tag : tags) {
            Section section = sections.get(tag);
            int rows = section.getSectionItemsTotal();
            if (position < rows) {
                if (section.hasHeader()) {
                    if (position == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    position--;
                }
                section.onBindItemViewHolder(holder, position);
                return;
            }
            position -= rows;
        }
    }
}
