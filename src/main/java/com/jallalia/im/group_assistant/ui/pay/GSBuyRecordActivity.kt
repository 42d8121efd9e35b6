/*
 * Shows a paged list of purchase records that loads through GSBuyViewModel, using a time cursor.
 * Each request passes mStartTime to getMassCardOrderHistory, and mStateObserver routes the result
 * to setData or to error handling. The isFirst flag decides whether a result replaces the list or
 * is appended to it. The list keeps a single footer row at its end, and the two adapter delegates
 * tell footer and record rows apart by isItem.
 */
package com.jallalia.im.group_assistant.ui.pay

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanBuyRecord
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.observe
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.module.user.viewmodel.GSBuyViewModel
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_gs_buy_record.*
import java.text.SimpleDateFormat
import java.util.Locale

class GSBuyRecordActivity : BaseActivity() {
    private val mViewModel: GSBuyViewModel by viewModels()
    private var mLoadViewHelper: LoadViewHelper? = null

    /**
     * Time cursor for the next request: server time for a first page, or the payTime of the last
     * loaded record when loading more.
     */
    private var mStartTime: Long = 0
    /**
     * True when the next result should replace mDatas rather than extend it; set by onRefresh,
     * onLoadMore and the initial load.
     */
    private var isFirst: Boolean = true
    /**
     * Record rows followed by one footer row with isItem false; setData keeps it that way.
     */
    val mDatas: MutableList<BeanBuyRecord> = mutableListOf()

    private val mStateObserver = Observer<GSBuyViewModel.ViewState> {
        if (it.isGetData) {
            // If the payload is not a MutableList, the safe cast gives null, and setData treats
            // that as an empty page.
            setData(it.data as? MutableList<BeanBuyRecord>)
        } else if (it.isDataError) {
            // The full-screen error with retry only shows when nothing is loaded yet; rows that
            // are already shown stay visible.
            if (mDatas.size == 0) {
                ToastUtil.showLong(HttpCons.ERROR_NET)
                // Retry reuses the current mStartTime, so it asks for the same page again.
                mLoadViewHelper?.showNetWorkError { _ ->
                    mLoadViewHelper?.showLoading()
                    getRecord()
                }
            }
            // Passing false ends the refresh or load-more spinner as a failure.
            if (refreshLayout.isRefreshing) refreshLayout.finishRefresh(false)
            if (refreshLayout.isLoading) refreshLayout.finishLoadMore(false)
        }
    }

    private fun getRecord() {
        mViewModel.getMassCardOrderHistory(mStartTime)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_gs_buy_record
    }

    override fun initEventAndData() {

        rv_record.layoutManager = LinearLayoutManager(mActivity)
        val adapter = object : MultiItemTypeAdapter<BeanBuyRecord>(mActivity, mDatas) {}
        rv_record.adapter = adapter
        adapter.addItemViewDelegate(object : ItemViewDelegate<BeanBuyRecord> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_buy_record
            }

            // This check and the footer delegate's !t.isItem are complements, so each entry
            // matches exactly one delegate.
            override fun isForViewType(t: BeanBuyRecord, position: Int): Boolean {
                return t.isItem
            }

            override fun convert(holder: ViewHolder, t: BeanBuyRecord, position: Int) {
                // For 3 records plus the footer, mDatas.size is 4, so the divider is hidden only
                // at position 2.
                val cusItem = holder.getView<CusUserItem>(R.id.cusItem)?.apply {
                    setField("${t.name}（${t.time}${string(R.string.im_gs_times_unit)}）")
                }
                cusItem?.setValue(
                    getString(
                        R.string.im_gs_buy_record_time,
                        TimeUtils.millis2String(t.payTime, SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()))
                    )
                )
                // the last record row sits just above the footer row
                cusItem?.setLineVisibility(position != mDatas.size - 2)
            }
        })

        adapter.addItemViewDelegate(object : ItemViewDelegate<BeanBuyRecord> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_buy_record_bottom
            }

            override fun isForViewType(t: BeanBuyRecord, position: Int): Boolean {
                return !t.isItem
            }

            override fun convert(holder: ViewHolder, t: BeanBuyRecord, position: Int) {}
        })

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isFirst = false
                // The trailing footer is skipped, so the cursor comes from the last record row.
                mStartTime = mDatas.last { it.isItem }.payTime
                getRecord()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                isFirst = true
                // Restarting from server time with isFirst true makes setData replace the whole
                // list.
                mStartTime = TimeUtils.getServerMillis()
                getRecord()
            }
        })
        observe(this, mViewModel.mStateLiveData, mStateObserver)
        mLoadViewHelper = LoadViewHelper(refreshLayout).apply {
            setImageEmpty(R.drawable.gs_empty_buy_record, getString(R.string.im_gs_buy_record_empty))
        }
        mLoadViewHelper?.showLoading()
        // The initial load uses the same cursor setup as onRefresh.
        isFirst = true
        mStartTime = TimeUtils.getServerMillis()
        getRecord()
    }

    private fun setData(data: List<BeanBuyRecord>?) {
        if (data == null) {
            setEmptyData()
        } else {
            if (data.size > 0) {
                if (isFirst) mDatas.clear()
                // Dropping the old footer before appending keeps only one footer. For example,
                // [r1, r2, F] plus page [r3] becomes [r1, r2, r3, F].
                mDatas.removeAll { !it.isItem }
                mDatas.addAll(data)
                // footer row
                mDatas.add(BeanBuyRecord(isItem = false))
                mLoadViewHelper?.restore()
                rv_record.adapter?.notifyDataSetChanged()
            } else {
                setEmptyData()
            }
        }
        // After a successful result, whichever spinner is running is ended.
        if (refreshLayout.isRefreshing) refreshLayout.finishRefresh()
        if (refreshLayout.isLoading) refreshLayout.finishLoadMore()
    }

    private fun setEmptyData() {
        // An empty first page clears the list and shows the empty view. An empty load-more page
        // instead marks the end of the data and leaves the existing rows in place.
        if (isFirst) {
            mDatas.clear()
            rv_record.adapter?.notifyDataSetChanged()
            mLoadViewHelper?.showEmpty()
        } else {
            refreshLayout.setNoMoreData(true)
        }
    }
}
