// Stand-in for GroupedRecyclerViewAdapter (com.donkingliang.groupedadapter.widget), written for this app:
// a FrameLayout around a RecyclerView of a GroupedRecyclerViewAdapter that keeps the header of the group at the
// top of the list pinned there, pushed up by the next group's header as it arrives.
package com.donkingliang.groupedadapter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public class StickyHeaderLayout extends FrameLayout {

    private final FrameLayout stickyContainer;
    private RecyclerView recyclerView;
    private boolean sticky = true;
    private BaseViewHolder stickyHolder;
    private GroupedRecyclerViewAdapter stickyAdapter;
    private int stickyGroup = RecyclerView.NO_POSITION;

    public StickyHeaderLayout(Context context) {
        this(context, null);
    }

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickyContainer = new FrameLayout(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                recyclerView = (RecyclerView) getChildAt(i);
                break;
            }
        }
        if (recyclerView == null) return;
        addView(stickyContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                update(dx == 0 && dy == 0);
            }
        });
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
        update(true);
    }

    /**
     * Shows the header of the first visible row's group once its own header has left the top, and moves it up when
     * the next header reaches it.
     */
    private void update(boolean rebind) {
        if (recyclerView == null) return;
        int firstIndex = 0;
        BaseViewHolder first = null;
        for (; firstIndex < recyclerView.getChildCount(); firstIndex++) {
            BaseViewHolder holder = holderAt(firstIndex);
            if (holder != null && holder.itemView.getBottom() > 0) {
                first = holder;
                break;
            }
        }
        GroupedRecyclerViewAdapter adapter = first != null ? first.getGroupedAdapter() : null;
        int group = first != null ? first.getGroupPosition() : RecyclerView.NO_POSITION;
        // a group whose own header is still whole at the top needs no copy of it over the list
        if (!sticky || adapter == null || group == RecyclerView.NO_POSITION
                || group >= adapter.getGroupCount() || !adapter.hasHeader(group)
                || first.getItemViewType() == GroupedRecyclerViewAdapter.TYPE_HEADER && first.itemView.getTop() >= 0) {
            stickyContainer.setVisibility(GONE);
            stickyGroup = RecyclerView.NO_POSITION;
            return;
        }
        if (adapter != stickyAdapter) {
            stickyContainer.removeAllViews();
            stickyHolder = (BaseViewHolder) adapter.onCreateViewHolder(stickyContainer, GroupedRecyclerViewAdapter.TYPE_HEADER);
            stickyContainer.addView(stickyHolder.itemView);
            stickyAdapter = adapter;
            rebind = true;
        }
        if (rebind || group != stickyGroup || stickyContainer.getVisibility() != VISIBLE) {
            adapter.onBindHeaderViewHolder(stickyHolder, group);
            stickyGroup = group;
            stickyContainer.setVisibility(VISIBLE);
            // this runs inside the list's scroll or layout, so the header is measured and placed here
            stickyContainer.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            stickyContainer.layout(0, 0, stickyContainer.getMeasuredWidth(), stickyContainer.getMeasuredHeight());
        }
        float offset = 0;
        int height = stickyContainer.getHeight();
        for (int i = firstIndex + 1; i < recyclerView.getChildCount(); i++) {
            BaseViewHolder holder = holderAt(i);
            if (holder != null && holder.getGroupPosition() != group
                    && holder.getItemViewType() == GroupedRecyclerViewAdapter.TYPE_HEADER) {
                View next = holder.itemView;
                if (next.getTop() < height) offset = next.getTop() - height;
                break;
            }
        }
        stickyContainer.setTranslationY(offset);
    }

    private BaseViewHolder holderAt(int childIndex) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(childIndex));
        return holder instanceof BaseViewHolder ? (BaseViewHolder) holder : null;
    }
}
