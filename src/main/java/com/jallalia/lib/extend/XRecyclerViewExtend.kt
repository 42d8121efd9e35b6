package com.jallalia.lib.extend

import com.jcodecraeer.xrecyclerview.XRecyclerView

/** XRecyclerView's LoadingListener as two functions. */
fun XRecyclerView.setLoadingListener(onLoadMore: () -> Unit, onRefresh: () -> Unit) =
    setLoadingListener(object : XRecyclerView.LoadingListener {
        override fun onRefresh() = onRefresh()
        override fun onLoadMore() = onLoadMore()
    })
