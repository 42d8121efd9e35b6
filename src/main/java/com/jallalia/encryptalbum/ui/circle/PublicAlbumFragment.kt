/*
 * Shows one album's files in a three-column grid grouped under day headers, loading 20 at a time
 * as the adapter asks for more. Each page's items are appended to the last day group or start a
 * new group, so a day stays in one group only when the server returns items in upload order. mPage
 * advances after every successful page, and tapping a file opens MediaPagerActivity over all the
 * files loaded so far.
 */
package com.jallalia.encryptalbum.ui.circle

import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.adapter.AlbumDetailAdapter
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.GroupEntity
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.encryptalbum.ui.media.MediaPagerActivity
import com.jallalia.lib.base.BaseFragment
import com.jallalia.utlis.TimeUtils

/** The public album's files (album extraId), grouped by day like an album's detail. */
class PublicAlbumFragment : BaseFragment() {

    /**
     * Read on first use; newInstance is where the argument is stored.
     */
    private val albumId by lazy { requireArguments().getLong("extraId") }
    private val mDatas = mutableListOf<GroupEntity>()
    private val mAdapter by lazy { AlbumDetailAdapter(mActivity, mDatas) }
    private var mPage = 1

    companion object {
        @JvmStatic
        fun newInstance(albumId: Long) = PublicAlbumFragment().apply {
            arguments = android.os.Bundle().apply { putLong("extraId", albumId) }
        }
    }

    override fun getContentViewId() = R.layout.fragment_all_photo

    override fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.rv_photos).apply {
            layoutManager = GroupedGridLayoutManager(mActivity, 3, mAdapter)
            adapter = mAdapter
        }
        mAdapter.setCallBack(object : AlbumDetailAdapter.AlbumCallBack {
            // The adapter asks for the next page through loadMore; selection is ignored on this
            // screen.
            override fun loadMore() = load()
            override fun isSelect(select: Int) = Unit
            override fun select(b: Boolean) = Unit
        })
        mAdapter.setItemClickListener { bean, view ->
            MediaPagerActivity.go(mActivity, bean, mPage, mDatas.flatMap { it.childs }, albumId, view)
        }
    }

    override fun initEventAndData() = load()

    private fun load() {
        IMAlbumApi.albumItemList(mPage, 20, albumId).setOnSuss { data, _ ->
            val items = data?.items.orEmpty()
            // A short page ends paging: 20 items keep more pages on, while 7 items turn them off.
            if (items.size < 20) mAdapter.setHasMore(false)
            mPage++
            items.forEach { addToDay(it) }
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun addToDay(item: AlbumDetailBean) {
        item.date_str = TimeUtils.dateString(item.upload_at)
        val last = mDatas.lastOrNull()
        // An item joins the last group when its day string matches. For example, one item from
        // yesterday followed by two from today gives two groups. A new group's header is a bare
        // bean that carries only the day string and time.
        if (last != null && last.header.date_str == item.date_str) last.childs.add(item)
        else mDatas.add(GroupEntity(AlbumDetailBean(date_str = item.date_str, upload_at = item.upload_at), mutableListOf(item)))
    }
}
