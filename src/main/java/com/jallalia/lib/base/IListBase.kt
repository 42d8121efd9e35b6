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
}
