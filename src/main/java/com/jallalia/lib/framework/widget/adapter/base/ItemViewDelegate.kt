package com.jallalia.lib.framework.widget.adapter.base

/**
 * One kind of row in a MultiItemTypeAdapter: its layout, which items it draws, and how.
 */
interface ItemViewDelegate<T> {

    fun getItemViewLayoutId(): Int

    fun isForViewType(item: T, position: Int): Boolean

    fun convert(holder: ViewHolder, t: T, position: Int)
}
