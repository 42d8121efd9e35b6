package com.jallalia.lib.framework.widget.adapter.base;

/**
 * One kind of row in a MultiItemTypeAdapter: its layout, which items it draws, and how.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
