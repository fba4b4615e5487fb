/*
 * Shows several child adapters as one flat list: each section, in the order added, counts an
 * optional header row followed by its child's rows. headers and sections are parallel lists that
 * addSection keeps in step, and every lookup by position walks them from the start through locate.
 * Child rows use the child adapter's own views; header rows are TextViews made here.
 */
package com.selvibex.core.city.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins adapters into one list, each under its header. A section added with a null header has no
 * header row. Header rows hold the header text as their item and can't be clicked.
 */
public class SeparatedListAdapter extends BaseAdapter {

    /**
     * Headers and child rows are kept apart for view reuse: a header view is only recycled into a
     * header.
     */
    private static final int TYPE_HEADER = 0;

    private static final int TYPE_ITEM = 1;

    private final Context context;

    private final List<String> headers = new ArrayList<String>();

    private final List<Adapter> sections = new ArrayList<Adapter>();

    public SeparatedListAdapter(Context context) {
        this.context = context;
    }

    public void addSection(String header, Adapter adapter) {
        headers.add(header);
        sections.add(adapter);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            // For example, headers "A" and null over children of 3 and 2 rows give (1+3) plus
            // (0+2), a count of 6.
            count += (headers.get(i) != null ? 1 : 0) + sections.get(i).getCount();
        }
        return count;
    }

    /**
     * Returns {section, position in section}; the position is -1 for a header row.
     */
    private int[] locate(int position) {
        // With that layout, position 4 becomes 3 after section 0's header; 3 is not below 3, so 3
        // is taken off, leaving 0. Section 1 has no header and 0 is below 2, which gives {1, 0}.
        for (int i = 0; i < sections.size(); i++) {
            if (headers.get(i) != null) {
                if (position == 0) {
                    return new int[] { i, -1 };
                }
                position--;
            }
            if (position < sections.get(i).getCount()) {
                return new int[] { i, position };
            }
            position -= sections.get(i).getCount();
        }
        // Reached only for a position at or past getCount().
        throw new IndexOutOfBoundsException();
    }

    @Override
    public Object getItem(int position) {
        int[] place = locate(position);
        return place[1] < 0 ? headers.get(place[0]) : sections.get(place[0]).getItem(place[1]);
    }

    @Override
    public long getItemId(int position) {
        // The flat position is the id, so adding a section before a row changes that row's id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] place = locate(position);
        if (place[1] >= 0) {
            // convertView is passed on as received; all child rows share one view type, so a child
            // may be handed a view that another child made.
            return sections.get(place[0]).getView(place[1], convertView, parent);
        }
        // A recycled header view is a TextView made here, so it is reused; in any other case a new
        // one is created.
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        header.setText(headers.get(place[0]));
        return header;
    }
}
