// Stand-in for GroupedRecyclerViewAdapter (com.donkingliang.groupedadapter.adapter), written for this app:
// a RecyclerView adapter of groups, each laid out as [header] children [footer]. The subclass says how many
// groups and children there are, which have a header or footer, their layouts, and binds each row.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * Maps a flat adapter position to {group, index within the group} by walking every group's header,
 * children and footer on each call, and gives each row one of three fixed view types. Unlike the
 * library, where getHeaderViewType, getFooterViewType and getChildViewType can be overridden to
 * add more row types, this stub has no such hook. Each getXxxLayout therefore always receives its
 * own TYPE_ constant.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0x6f01;
    public static final int TYPE_FOOTER = 0x6f02;
    public static final int TYPE_CHILD = 0x6f03;

    protected Context mContext;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    /** Rows of one group: its header, children and footer. */
    private int countOf(int group) {
        return (hasHeader(group) ? 1 : 0) + getChildrenCount(group) + (hasFooter(group) ? 1 : 0);
    }

    /** The adapter position where {@code groupPosition} starts. */
    private int startOf(int groupPosition) {
        int start = 0;
        for (int g = 0; g < groupPosition; g++) start += countOf(g);
        return start;
    }

    /** {group, index within the group} of an adapter position. */
    private int[] locate(int position) {
        int groups = getGroupCount();
        for (int g = 0; g < groups; g++) {
            int count = countOf(g);
            if (position < count) return new int[]{g, position};
            position -= count;
        }
        throw new IndexOutOfBoundsException("No row at adapter position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int groups = getGroupCount();
        for (int g = 0; g < groups; g++) count += countOf(g);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        int group = at[0];
        int index = at[1];
        if (hasHeader(group) && index == 0) return TYPE_HEADER;
        if (hasFooter(group) && index == countOf(group) - 1) return TYPE_FOOTER;
        return TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_HEADER) layout = getHeaderLayout(viewType);
        else if (viewType == TYPE_FOOTER) layout = getFooterLayout(viewType);
        else layout = getChildLayout(viewType);
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        int[] at = locate(position);
        int group = at[0];
        holder.setGroup(this, group);
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, group);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, group);
        } else {
            onBindChildViewHolder(holder, group, at[1] - (hasHeader(group) ? 1 : 0));
        }
    }

    /** Rebinds every row of one group. */
    public void notifyGroupChanged(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) return;
        notifyItemRangeChanged(startOf(groupPosition), countOf(groupPosition));
    }
}
