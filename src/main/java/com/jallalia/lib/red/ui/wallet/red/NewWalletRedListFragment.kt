/*
 * Shows one tab of red-packet records in a paged XRecyclerView, fetching pages from RedSocketApi
 * and reporting totals to the hosting NewWalletRedDetailActivity. onAttach reads the tab type and
 * wallet type from the arguments. initUI then sets the page size, builds the row adapter over the
 * shared mDatas list, and wires the footer and load-more listener. initEventAndData requests the
 * first page. Each successful response appends to mDatas, advances iPage and updates mCount and
 * mTotal, which setUserVisibleHint also pushes to the activity whenever the tab becomes visible.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonElement
import com.blankj.utilcode.util.TimeUtils
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.base.IListBase
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanMoRedRecode
import com.jallalia.lib.red.bean.BeanRedPacketRecord
import com.jallalia.lib.red.bean.BeanRedPacketRecordList
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.presenter.NewBillContract
import com.jallalia.lib.red.presenter.NewBillPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.framgent_recycler.*
import java.util.Calendar

@RequiresPresenter(NewBillPresenter::class)
class NewWalletRedListFragment : BaseMVPFragment<NewBillPresenter>(),
    NewBillContract.View, IListBase {

    // 内层recycler数据
    private val mDatas: MutableList<BeanRedPacketRecord> = ArrayList()

    private lateinit var mAdapter: com.jallalia.lib.framework.widget.adapter.CommonAdapter<BeanRedPacketRecord>
    private var mLoadViewHelper: LoadViewHelper? = null


    /**
     * Holds the next page to request: it starts at 1 and advances only after a successful
     * response, and a response for page 1 clears the old rows first.
     */
    override var iPage: Int = 1
    /**
     * Default value, overwritten in initUI according to mWalletType.
     */
    override var iPageSize: Int = 20


    // 内层recycler对应的tab
    var type: Int = 0
    /**
     * Read from the extraType argument: 0 keeps 20-item pages, 1 selects 100, and any other value
     * leaves iPageSize unchanged.
     */
    private var mWalletType: Int = 0
    /**
     * mCount and mTotal hold totalCount and totalAmount from the latest response, and stay 0 until
     * one arrives.
     */
    private var mCount: Int = 0
    private var mTotal: Long = 0


    // tab对用户可见时，把当前统计信息同步给父页面
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            activity?.run {
                if (this is NewWalletRedDetailActivity) {
                    // Only runs when the host is NewWalletRedDetailActivity. If the tab is shown
                    // before its first response, it reports 0 and "0".
                    setRedCount(type, mTotal, mCount.toString())
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Missing arguments fall back to 0, which gives the tab-0 layout: sender title and a "+"
        // amount.
        type = arguments?.getInt("extraId") ?: 0
        mWalletType = arguments?.getInt("extraType") ?: 0
    }

    override fun renderMoRedStatistics(data: BeanMoRedRecode) {
        super.renderMoRedStatistics(data)
    }

    override fun renderBillFail(msg: String) {
        mLoadViewHelper?.restore()
        // An empty list switches to the empty view, while existing rows are kept and the error is
        // only toasted.
        if (mDatas.isEmpty()) {
            mLoadViewHelper?.showEmpty()
        } else {
            ToastUtil.showShort(msg)
        }
    }

    override fun getList(): MutableList<BeanRedPacketRecord>? {
        return mDatas
    }

    override fun getXRecyclerView(): XRecyclerView {
        return xRecyclerView
    }

    override fun getAdapter(): MultiItemTypeAdapter<BeanRedPacketRecord> {
        return this.mAdapter
    }

    override fun getContentViewId(): Int {
        return R.layout.framgent_recycler
    }

    override fun initUI() {
        when (mWalletType) {
            0 -> iPageSize = 20
            1 -> iPageSize = 100
        }
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(true)

        mAdapter = object :
            com.jallalia.lib.framework.widget.adapter.CommonAdapter<BeanRedPacketRecord>(
                mActivity, R.layout.item_wallet_red, mDatas
            ) {
            override fun convert(
                holder: com.jallalia.lib.framework.widget.adapter.base.ViewHolder,
                red: BeanRedPacketRecord,
                position: Int
            ) {
                holder.run {
                    // Tab 0 rows show the sender, and every other tab shows typeTitle.
                    setText(R.id.tv_title, if (type == 0) red.sender else red.typeTitle)
                    // The tag is visible only on tab 0 with packetType 2 or 3. Other packet types
                    // pass resource 0 to setImageResource.
                    setVisible(R.id.iv_tag, type == 0 && (red.packetType == 2 || red.packetType == 3))
                    setImageResource(
                        R.id.iv_tag, when (red.packetType) {
                            2 -> R.drawable.red_pin_tag
                            3 -> R.drawable.red_exclusive_tag
                            else -> 0
                        }
                    )
                    // The amount goes through RedUtils.getRealAmountByTwo and gets "+" on tab 0 or
                    // "-" otherwise, then the "元" suffix.
                    itemView.findViewById<TextView>(R.id.tv_amount)?.text = (if (type == 0) "+" else "-") + RedUtils.getRealAmountByTwo(red.amount) + "元"
                    setText(R.id.tv_time, TimeUtils.millis2String(red.opTime))
                    setVisible(R.id.tv_count, type == 1)
                    // The status text is always set but is shown only on tab 1.
                    setText(R.id.tv_count, red.status)
                    convertView.setOnClickListener {
                        activity?.let {
                            WalletClientV2.getInstance().openRedCoinDetail(it, red.orderNo, red.packetType, false)
                        }
                    }
                }
            }
        }

        xRecyclerView.adapter = mAdapter

        xRecyclerView.setLoadingMoreProgressStyle(18)
        xRecyclerView.setFootView(
            layoutInflater.inflate(R.layout.view_foot_more, xRecyclerView, false) as View,
            object : CustomFooterViewCallBack {
                // When noMore is true, the footer shows the no-record string if nothing was
                // loaded, otherwise "没有更多数据了".
                override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                    if (!noMore) {
                        return
                    }
                    val v = yourFooterView.findViewById<TextView>(R.id.tv_more)
                    v.text = if (mDatas.size == 0) getString(R.string.red_no_red_detail) else "没有更多数据了"
                }

                override fun onLoadingMore(yourFooterView: View?) {
                    (yourFooterView?.findViewById(R.id.tv_more) as TextView?)?.text =
                        getString(R.string.red_load_more)
                }

                override fun onLoadMoreComplete(yourFooterView: View?) {
                    (yourFooterView?.findViewById(R.id.tv_more) as TextView?)?.text = ""
                }
            })

        xRecyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            // Left empty because pull-to-refresh is disabled above.
            override fun onRefresh() {}

            override fun onLoadMore() {
                getHttpAliPayRedList()
            }
        })

        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        mLoadViewHelper?.showLoading()
        // Tab 1 gets the "sent" empty hint and every other tab gets the "received" one.
        mLoadViewHelper?.setImageEmpty(R.drawable.red_bill_empty, if(type == 1)"暂无发出的红包" else "暂无收到的红包")
    }

    override fun initViewClick() {
        Calendar.getInstance()
    }

    override fun initEventAndData() {
        getHttpAliPayRedList()
    }


    override fun renderSxBillList(msg: List<BeanSxBill>) {

    }

    override fun renderSxBillDel(redId: String) {

    }


    fun getHttpAliPayRedList() {
        // 加载第一页时显示加载中
        if (iPage == 1) {
            // Only the first page covers the list with the loading view; later pages show progress
            // in the footer instead.
            mLoadViewHelper?.showLoading()
        }


        // The API receives type + 1, so tab 0 requests 1 and tab 1 requests 2.
        RedSocketApi.redPacketRecord(type + 1, iPage)
            .setOnSuss_2 { msg: BeanRedPacketRecordList?, _: String ->
                msg?.apply {
                    mCount = totalCount
                    mTotal = totalAmount
                    // 告知父页面当前页面的信息
                    activity?.run {
                        if (this is NewWalletRedDetailActivity) {
                            setRedCount(type, mTotal, mCount.toString())
                        }
                    }

                    // Clears the overlay and the footer's loading state before the rows change.
                    mLoadViewHelper?.restore()
                    xRecyclerView?.loadMoreComplete()
                    // Clearing only for page 1 means later pages append, e.g. 20 rows plus a
                    // second page of 20 gives 40.
                    if (iPage == 1) {
                        mDatas.clear()
                    }
                    // Advances even when this page is empty, e.g. an empty page 3 leaves iPage at
                    // 4.
                    iPage++
                    val data = msg?.recordList ?: emptyList<BeanRedPacketRecord>()
                    mDatas.addAll(data)
                    mAdapter.notifyDataSetChanged()
                    // The empty view appears only when no rows exist at all, not when just this
                    // page is empty.
                    if (mDatas.isEmpty())
                        mLoadViewHelper?.showEmpty()
                    // The end-of-list state depends only on whether this page had rows, not on
                    // iPageSize or totalCount. A short final page therefore still allows one more
                    // request, whose empty result sets noMore.
                    if (data.isEmpty()) {
                        xRecyclerView.setNoMore(true)
                    } else {
                        xRecyclerView.setNoMore(false)
                    }
                }
            }
            .setOnFail_2 { _: Int, errMsg: String, _: JsonElement? ->
                mLoadViewHelper?.restore()
                xRecyclerView?.loadMoreComplete()
                // Failures never advance iPage, so the next load-more retries the same page.
                if (mDatas.isEmpty()) {
                    mLoadViewHelper?.showEmpty()
                } else {
                    ToastUtil.showShort(errMsg)
                }
            }
    }
}
