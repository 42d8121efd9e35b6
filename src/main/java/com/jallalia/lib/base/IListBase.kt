package com.jallalia.lib.base

import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jcodecraeer.xrecyclerview.XRecyclerView

/**
 * A paged list screen: the page to load next (iPage) and its size, its list view, its rows and
 * their adapter.
 */
interface IListBase {
    var iPage: Int
    var iPageSize: Int
    fun getXRecyclerView(): XRecyclerView?
    fun getList(): MutableList<*>?
    fun getAdapter(): MultiItemTypeAdapter<*>?

    /**
     * Shows list as page iPage: the first page takes the place of the rows, a later one is added
     * after them; a page shorter than iPageSize is the last.
     */
    @Suppress("UNCHECKED_CAST")
    fun setListData(list: List<*>?) {
        val rows = getList() as MutableList<Any?>? ?: return
        if (iPage <= 1) rows.clear()
        list?.let { rows.addAll(it) }
        getAdapter()?.notifyDataSetChanged()
        getXRecyclerView()?.loadMoreComplete()
        getXRecyclerView()?.setNoMore((list?.size ?: 0) < iPageSize)
    }
}
