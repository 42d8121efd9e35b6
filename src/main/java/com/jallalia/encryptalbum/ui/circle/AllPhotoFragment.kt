/*
 * Lists album photos in a three-column grid, with a sticky date header over each group of photos.
 * It uses the activity-scoped AllPhotoModel, so it shares state with the host and sibling
 * fragments. It requests the first page in initEventAndData and later pages from the adapter's
 * loadMore callback. Each successful ViewState rebuilds the date groups in mDatas and refreshes
 * the adapter, and a click flattens those groups into the list handed to MomentMediaPagerActivity.
 */
package com.jallalia.encryptalbum.ui.circle

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager
import com.donkingliang.groupedadapter.widget.StickyHeaderLayout
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.adapter.MomentAlbumAdapter
import com.jallalia.encryptalbum.bean.MomentGroupEntity
import com.jallalia.lib.api.circle.BeanMomentMedia
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil

/**
 * 所有照片
 */
class AllPhotoFragment: BaseFragment() {
    private val mViewModel: AllPhotoModel by activityViewModels()
    /**
     * mPage is never changed in this class, so the pager is always given 1.
     */
    private var mPage = 1
    private var mDatas = mutableListOf<MomentGroupEntity>()
    private val mAdapter by lazy { MomentAlbumAdapter(mActivity, mDatas) }
    /**
     * requireView throws before the fragment's view exists, so this helper is only safe to use
     * after view creation, which holds inside the state observer.
     */
    private val mLoadViewHelper by lazy {
        LoadViewHelper(requireView().findViewById(R.id.sticky_layout))
    }

    companion object {
        @JvmStatic
        fun newInstance(): AllPhotoFragment {
            return AllPhotoFragment()
        }
    }

    override fun getContentViewId() = R.layout.fragment_all_photo

    override fun initUI() {
        super.initUI()
        // The observer is registered before the first request in initEventAndData, so the first
        // result is not missed.
        observe(mViewModel.mStateLiveData, mStateObserver)
        requireView().findViewById<StickyHeaderLayout>(R.id.sticky_layout).setSticky(true)
        requireView().findViewById<RecyclerView>(R.id.rv_photos).layoutManager =
            GroupedGridLayoutManager(mActivity, 3, mAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_photos).adapter = mAdapter
        mAdapter.setCallBack(object : MomentAlbumAdapter.AlbumCallBack {
            override fun loadMore() {
                mViewModel.requestMomentPhotoList()
            }

            override fun isSelect(select: Int) {}

            override fun select(selectAll: Boolean) {}
        })
        mAdapter.setItemClickListener { mom, view ->
            val list = mutableListOf<BeanMomentMedia>()
            mDatas.forEach {
                list.addAll(it.childs)
            }
            MomentMediaPagerActivity.go(mActivity, mom, mPage, list, mom.id, view)
        }
    }

    override fun initEventAndData() {
        mViewModel.requestMomentPhotoList()
    }

    private val mStateObserver = Observer<AllPhotoModel.ViewState> { viewState ->
        if (viewState.isLoading) return@Observer

        if (viewState.isError) {
            ToastUtil.showShort(viewState.errorMsg)
        } else if (viewState.success) {
            if (viewState.data.isEmpty()) {
                // With no data and nothing shown yet, the empty page replaces the list and no
                // groups are built.
                if (mDatas.isEmpty()) {
                    mLoadViewHelper?.apply {
                        setImageEmpty(
                            R.drawable.defaultpage_photo,
                            getString(R.string.album_null_album)
                        )
                        showEmpty()
                    }
                    return@Observer
                }
                mAdapter.setHasMore(false)
            }
            if (viewState.noMoreData) {
                mAdapter.setHasMore(false)
            }
            // The dates currently marked in the header picker are saved before the clear, so
            // selection can be reapplied to the rebuilt items.
            val pickerPhotos = mAdapter.pickerHeader
            mDatas.clear()
            for (mom in viewState.data) {
                // Only adjacent items with equal dateStr are merged: dates A, A, B, A make three
                // groups, so the incoming data must be ordered by date to get one group per day.
                var groups = if (mDatas.isNotEmpty()) mDatas.last() else null
                val dateStr = TimeUtils.dateString(mom.createTime)
                mom.dateStr = dateStr
                if (groups?.header?.dateStr == mom.dateStr) {
                    groups?.childs?.add(mom)
                } else {
                    groups = MomentGroupEntity(
                        BeanMomentMedia(createTime = mom.createTime, dateStr = mom.dateStr),
                        mutableListOf()
                    )
                    groups.childs.add(mom)
                    mDatas.add(groups)
                }
                // Each photo whose date was picked before the rebuild is added to the adapter's
                // selection again.
                if (pickerPhotos.contains(mom.dateStr)) {
                    mAdapter.addPicker(mom)
                }
            }
            mAdapter.notifyDataSetChanged()
        }
    }

}
