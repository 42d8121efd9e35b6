/*
 * Stacks a LinearLayout of titles over the adapter's indicator in one FrameLayout inside the
 * scroll view. Setting the adapter or the mode tears down and rebuilds every child. onPageSelected
 * walks the titles to mark one selected, moves the indicator and, outside adjust mode, scrolls.
 */
package com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import com.jallalia.lib.framework.widget.magicIndicator.IPagerNavigator;
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * The titles in a row from its adapter, over the adapter's indicator; in adjust mode they share the
 * width equally, otherwise they scroll to show the selected one. Java, so that Kotlin reads the mode as adjustMode and isAdjustMode alike.
 */
public class CommonNavigator extends HorizontalScrollView implements IPagerNavigator {
    private final FrameLayout container;
    private final LinearLayout titles;
    private final List<View> titleViews = new ArrayList<>();
    private IPagerIndicator indicator;
    private boolean adjustMode;
    private CommonNavigatorAdapter adapter;

    public CommonNavigator(Context context) {
        super(context);
        // Lets the container fill the viewport when the titles are narrower, so adjust mode's
        // weights share the full width.
        setFillViewport(true);
        container = new FrameLayout(context);
        titles = new LinearLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public boolean getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        // Rebuilt because the width rule is fixed in each title's layout params when it is added.
        build();
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        build();
    }

    private void build() {
        container.removeAllViews();
        titles.removeAllViews();
        titleViews.clear();
        if (adapter == null) return;
        indicator = adapter.getIndicator(getContext());
        // Added before the titles so it draws behind them.
        if (indicator != null) container.addView((View) indicator, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.addView(titles, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adjust mode gives zero width and weight 1: 3 titles on a 300 px strip get 100 px
            // each.
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // The title must be a View and an IPagerTitleView; onPageSelected casts it back.
            View title = (View) adapter.getTitleView(getContext(), i);
            titleViews.add(title);
            titles.addView(title, lp);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPageSelected(int position) {
        // With no titles yet, as when no adapter is set, any position is ignored.
        if (position < 0 || position >= titleViews.size()) return;
        for (int i = 0; i < titleViews.size(); i++) {
            IPagerTitleView title = (IPagerTitleView) titleViews.get(i);
            if (i == position) title.onSelected(i, titleViews.size());
            else title.onDeselected(i, titleViews.size());
        }
        if (indicator != null) indicator.onPageSelected(position, titleViews);
        View selected = titleViews.get(position);
        // Posted so layout has placed the titles, then centres the selected one: a 100 px title at
        // left 500 in a 300 px strip scrolls to 500 - (300 - 100) / 2 = 400.
        if (!adjustMode) post(() -> smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0));
    }
}
