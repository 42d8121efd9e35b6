// Stand-in for base-rvadapter (com.zhy.adapter.recyclerview.base), written for this app: one kind of row of a
// MultiItemTypeAdapter, with its layout and binding.
package com.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);
}
