// Stand-in for GroupedRecyclerViewAdapter (com.donkingliang.groupedadapter.holder), written for this app:
// a ViewHolder that finds and caches its views by id.
package com.donkingliang.groupedadapter.holder;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private GroupedRecyclerViewAdapter groupedAdapter;
    private int groupPosition = RecyclerView.NO_POSITION;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        TextView view = get(id);
        view.setText(text);
        return this;
    }

    /** VISIBLE or GONE. */
    public BaseViewHolder setVisible(int id, boolean visible) {
        get(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Set by GroupedRecyclerViewAdapter when it binds this row; read by StickyHeaderLayout. */
    public void setGroup(GroupedRecyclerViewAdapter adapter, int groupPosition) {
        this.groupedAdapter = adapter;
        this.groupPosition = groupPosition;
    }

    public GroupedRecyclerViewAdapter getGroupedAdapter() {
        return groupedAdapter;
    }

    public int getGroupPosition() {
        return groupPosition;
    }
}
