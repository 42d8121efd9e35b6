// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview), written for this app: a RecyclerView that wraps
// its adapter with a refresh header row (always there, 0 high until pulled), the app's header views, and a
// load-more footer row (while loading more is enabled). Pulling down at the top and letting go past 60dp calls
// onRefresh; coming to rest with the footer in view calls onLoadMore. Adapter positions count the header rows.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 0x7f7f0000; // the app's header views follow: +1, +2, ...
    private static final int TYPE_FOOTER = 0x7f7e0000;

    private final FrameLayout refreshHeader;
    private final List<View> headerViews = new ArrayList<>();
    private final LinearLayout defaultFoot;
    private final ProgressBar defaultFootProgress;
    private final TextView defaultFootText;
    private final int refreshDistance;
    private View footView;
    private CustomFooterViewCallBack footViewCallBack;
    private String loadingText = "Loading...";
    private String noMoreText = "No more";
    private int loadingMoreProgressStyle;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingData;
    private boolean noMore;
    private LoadingListener loadingListener;
    private WrapAdapter wrapAdapter;
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        refreshDistance = (int) (60 * density);

        refreshHeader = new FrameLayout(context);
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // The refresh row holds only a centered ProgressBar, whereas the library's refresh header
        // also shows an arrow and status text.
        refreshHeader.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        defaultFoot = new LinearLayout(context);
        defaultFoot.setGravity(Gravity.CENTER);
        defaultFoot.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        defaultFootProgress = new ProgressBar(context);
        defaultFoot.addView(defaultFootProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        defaultFootText = new TextView(context);
        defaultFootText.setPadding((int) (8 * density), (int) (12 * density), 0, (int) (12 * density));
        defaultFoot.addView(defaultFootText);
        footView = defaultFoot;
        showFootState();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        if (loadingMoreEnabled == enabled) return;
        loadingMoreEnabled = enabled;
        if (!enabled) loadingData = false;
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    /** The style of the default footer's progress indicator; this stand-in shows a plain ProgressBar for all. */
    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /** The texts of the default footer while loading and once there is no more. */
    public void setFootViewText(String loading, String noMore) {
        loadingText = loading;
        noMoreText = noMore;
        showFootState();
    }

    /** Uses {@code view} as the load-more footer; {@code callBack} is told the load-more states. */
    public void setFootView(View view, CustomFooterViewCallBack callBack) {
        footView = view;
        footViewCallBack = callBack;
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) wrapAdapter.notifyDataSetChanged();
    }

    public void setNoMore(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
        if (footViewCallBack != null) footViewCallBack.onSetNoMore(footView, noMore);
        else showFootState();
    }

    public void loadMoreComplete() {
        loadingData = false;
        if (footViewCallBack != null) footViewCallBack.onLoadMoreComplete(footView);
        else showFootState();
    }

    public void refreshComplete() {
        refreshing = false;
        // The header drops to 0 high at once here; the library animates its refresh header back
        // instead.
        setRefreshHeaderHeight(0);
    }

    /** The default footer shows a progress indicator and text while loading, the no-more text, or nothing. */
    private void showFootState() {
        defaultFootProgress.setVisibility(loadingData ? VISIBLE : GONE);
        defaultFootText.setVisibility(loadingData || noMore ? VISIBLE : GONE);
        defaultFootText.setText(loadingData ? loadingText : noMoreText);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) wrapAdapter.detach();
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        adaptSpans();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        adaptSpans();
    }

    /** In a grid the header and footer rows take a whole row; the wrapped adapter's rows keep its own spans. */
    private void adaptSpans() {
        if (wrapAdapter == null || !(getLayoutManager() instanceof GridLayoutManager)) return;
        final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
        final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
        if (inner instanceof WrapSpanSizeLookup) return;
        grid.setSpanSizeLookup(new WrapSpanSizeLookup(grid, inner));
    }

    private class WrapSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup inner;

        WrapSpanSizeLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup inner) {
            this.grid = grid;
            this.inner = inner;
        }

        @Override
        public int getSpanSize(int position) {
            WrapAdapter adapter = wrapAdapter;
            if (adapter != null && adapter.isInner(position)) return inner.getSpanSize(position - adapter.headerCount());
            return grid.getSpanCount();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || wrapAdapter == null
                || !loadingMoreEnabled || loadingData || noMore || refreshing) {
            return;
        }
        if (lastVisiblePosition() >= wrapAdapter.getItemCount() - 1) {
            loadingData = true;
            if (footViewCallBack != null) footViewCallBack.onLoadingMore(footView);
            else showFootState();
            loadingListener.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        LayoutManager layout = getLayoutManager();
        if (layout instanceof LinearLayoutManager) return ((LinearLayoutManager) layout).findLastVisibleItemPosition();
        if (layout instanceof StaggeredGridLayoutManager) {
            int last = NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) layout).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return NO_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!pullRefreshEnabled || loadingListener == null || refreshing) return super.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) lastY = e.getRawY();
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                int height = refreshHeader.getLayoutParams().height;
                if (refreshHeaderAtTop() && (dy > 0 || height > 0)) {
                    setRefreshHeaderHeight(Math.max(0, (int) (height + dy / 2)));
                    if (refreshHeader.getLayoutParams().height > 0) return true;
                }
                break;
            default:
                lastY = -1;
                if (refreshHeader.getLayoutParams().height > refreshDistance) {
                    refreshing = true;
                    setRefreshHeaderHeight(refreshDistance);
                    loadingListener.onRefresh();
                } else {
                    setRefreshHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private boolean refreshHeaderAtTop() {
        return refreshHeader.getParent() != null && refreshHeader.getTop() >= getPaddingTop();
    }

    private void setRefreshHeaderHeight(int height) {
        ViewGroup.LayoutParams params = refreshHeader.getLayoutParams();
        if (params.height == height) return;
        params.height = height;
        refreshHeader.setLayoutParams(params);
    }

    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** [refresh header][the app's headers][the app's adapter][footer, while loading more is enabled]. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (itemCount == 1) notifyItemMoved(fromPosition + headerCount(), toPosition + headerCount());
                else notifyDataSetChanged();
            }
        };

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
        }

        void detach() {
            inner.unregisterAdapterDataObserver(observer);
        }

        int headerCount() {
            return 1 + headerViews.size();
        }

        boolean isInner(int position) {
            return position >= headerCount() && position < headerCount() + inner.getItemCount();
        }

        private boolean isOwnType(int viewType) {
            return viewType == TYPE_FOOTER
                    || (viewType >= TYPE_REFRESH_HEADER && viewType <= TYPE_REFRESH_HEADER + headerViews.size());
        }

        @Override
        public int getItemCount() {
            return headerCount() + inner.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCount()) return TYPE_REFRESH_HEADER + position;
            if (isInner(position)) return inner.getItemViewType(position - headerCount());
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            return isInner(position) ? inner.getItemId(position - headerCount()) : NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) return new FixedViewHolder(refreshHeader);
            if (viewType == TYPE_FOOTER) return new FixedViewHolder(footView);
            if (isOwnType(viewType)) return new FixedViewHolder(headerViews.get(viewType - TYPE_REFRESH_HEADER - 1));
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isInner(position)) inner.onBindViewHolder(holder, position - headerCount());
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isInner(position)) inner.onBindViewHolder(holder, position - headerCount(), payloads);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!isOwnType(holder.getItemViewType())) inner.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!isOwnType(holder.getItemViewType())) inner.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!isOwnType(holder.getItemViewType())) inner.onViewRecycled(holder);
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            return !isOwnType(holder.getItemViewType()) && inner.onFailedToRecycleView(holder);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
