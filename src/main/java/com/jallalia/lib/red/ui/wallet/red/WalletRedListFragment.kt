/*
 * Shows a paged list of wallet red packet records, either received or sent, depending on `type`,
 * which is read from the fragment arguments in onAttach. initUI builds the XRecyclerView, adapter,
 * footer and load-more listener, and initEventAndData then asks the presenter for the first page.
 * The presenter reports back through renderWalletRedList, renderWalletRedFail, renderMoneyCount
 * and renderRedRecordDeleted. mDatas is the one list that the adapter renders and that getList
 * exposes. Totals are cached and pushed to WalletRedDetailActivity both when they arrive and
 * whenever this page becomes visible.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.base.IListBase
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanWalletRed
import com.jallalia.lib.red.presenter.WalletRedContract
import com.jallalia.lib.red.presenter.WalletRedPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.widget.popup.EasyPopup

@RequiresPresenter(WalletRedPresenter::class)
class WalletRedListFragment : BaseMVPFragment<WalletRedPresenter>(), WalletRedContract.View, IListBase {
    /**
     * The adapter renders this list directly, so every removal or clear must be followed by
     * notifyDataSetChanged.
     */
    private val mDatas = mutableListOf<BeanWalletRed>()
    /**
     * Pages count from 1. onLoadMore increments this before requesting, and renderWalletRedFail
     * decrements it again so the same page is retried on the next scroll.
     */
    override var iPage = 1
    override var iPageSize = 30
    private lateinit var mAdapter: CommonAdapter<BeanWalletRed>
    private var mLoadViewHelper: LoadViewHelper? = null
    // 0 = received red packets, otherwise sent red packets
    var type = 0
    /**
     * Built lazily by initPopup on the first long-press and reused for every later one.
     */
    private var mDeletePopup: EasyPopup? = null
    /**
     * Cached so setUserVisibleHint can push the totals again after they were first received.
     */
    private var mTotal = 0
    private var mCount = 0

    /**
     * Forwards only when hosted by WalletRedDetailActivity, and passes the count as a string.
     */
    override fun renderMoneyCount(total: Int, count: Int) {
        mTotal = total
        mCount = count
        if (activity is WalletRedDetailActivity) {
            (activity as WalletRedDetailActivity).setRedCount(type, mTotal, mCount.toString())
        }
    }

    /**
     * viewpager 嵌套fragment
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When this page becomes visible, the activity gets this fragment's cached totals, which
        // stay 0 and 0 until renderMoneyCount has run.
        if (isVisibleToUser) {
            if (activity is WalletRedDetailActivity) {
                (activity as WalletRedDetailActivity).setRedCount(type, mTotal, mCount.toString())
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Missing arguments or a missing key give 0, which selects the received list.
        type = arguments?.getInt("extraType") ?: 0
    }

    override fun renderWalletRedList(msg: List<BeanWalletRed>) {
        // Hides the loading overlay before the rows are handed to setListData.
        mLoadViewHelper?.restore()
        setListData(msg)
    }

    override fun renderWalletRedFail(msg: String) {
        mLoadViewHelper?.restore()
        // A failure on page 1 leaves iPage at 1, and only later pages roll back and stop the
        // footer spinner.
        if (iPage > 1) {
            iPage--
            view?.findViewById<XRecyclerView>(R.id.xRecyclerView)?.loadMoreComplete()
        }
        // With no rows, the empty state is shown; otherwise the existing rows stay and the message
        // is only toasted.
        if (mDatas.isEmpty()) {
            mLoadViewHelper?.showEmpty()
        } else {
            ToastUtil.showShort(msg)
        }
    }

    override fun renderRedRecordDeleted(redId: Long?, allDel: Boolean) {
        // A whole-list deletion (allDel true) changes nothing here, and a null redId returns
        // early.
        if (!allDel) {
            redId ?: return
            // Keeps the first row whose id matches, so any later duplicates stay in the list.
            var index = -1
            mDatas.forEachIndexed { i, beanWalletRed ->
                if (index == -1 && redId == beanWalletRed.id) index = i
            }
            if (index != -1) {
                mDatas.removeAt(index)
                // Removing the last row resets the empty image and text before showing the empty
                // state.
                if (mDatas.isEmpty()) {
                    mAdapter.notifyDataSetChanged()
                    mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_bill, getString(R.string.red_no_red_detail))
                    mLoadViewHelper?.showEmpty()
                } else {
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.framgent_recycler
    }

    override fun initUI() {
        val xRecyclerView = view!!.findViewById<XRecyclerView>(R.id.xRecyclerView)
        iPageSize = 30
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        // Pull-to-refresh is off, so paging happens only through load-more.
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(true)
        mAdapter = object : CommonAdapter<BeanWalletRed>(mActivity, R.layout.item_wallet_red, mDatas) {
            override fun convert(holder: ViewHolder, red: BeanWalletRed, position: Int) {
                // Received rows show "+" and sent rows show "-" before the amount from
                // RedUtils.getRealAmountByTwo, each with its own colour.
                holder.itemView.findViewById<TextView>(R.id.tv_amount)?.let { tvAmountContrainLayout ->
                    tvAmountContrainLayout.text = "${if (type == 0) "+" else "-"}${RedUtils.getRealAmountByTwo(red.amount)}"
                    tvAmountContrainLayout.setTextColor(
                        ContextCompat.getColor(mActivity, if (type == 0) R.color.yellow_e9b741 else R.color.theme_text_color)
                    )
                }
                holder.setText(
                    R.id.tv_title, when (red.packetT) {
                        1 -> getString(R.string.red_single_red)
                        3 -> getString(R.string.red_lucky_red)
                        5 -> getString(R.string.red_fix_red)
                        else -> ""
                    }
                )
                // Received rows always show the success text, while sent rows show their state
                // from getRedStatus.
                if (type == 0) {
                    holder.setText(R.id.tv_count, getString(R.string.red_success))
                } else {
                    holder.setText(R.id.tv_count, getRedStatus(red))
                }
                holder.setText(R.id.tv_time, red.createTime)
                holder.convertView.setOnClickListener {
                    // packetT 1 opens the single-packet detail, and any other type opens the group
                    // detail with packetT passed along.
                    if (red.packetT == 1) {
                        WalletClient.getInstance().openSingleRedDetail(mActivity, red.packetId.toString())
                    } else {
                        WalletClient.getInstance().openGroupRedDetail(mActivity, 1, red.packetId.toString(), red.packetT)
                    }
                }
                holder.convertView.setOnLongClickListener {
                    showDeleteMenu(it, red)
                    // Returning true consumes the long-press, so the click listener does not also
                    // fire.
                    true
                }
            }
        }
        xRecyclerView.adapter = mAdapter
        xRecyclerView.setLoadingMoreProgressStyle(18)
        xRecyclerView.setFootView(
            layoutInflater.inflate(R.layout.view_foot_more, xRecyclerView, false),
            object : CustomFooterViewCallBack {
                override fun onLoadingMore(yourFooterView: View?) {
                    yourFooterView?.findViewById<TextView>(R.id.tv_more)?.text = getString(R.string.red_load_more)
                }

                override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                    // Acts only when there is nothing more to load; with zero rows it shows the
                    // no-records text instead of the all-loaded text.
                    if (!noMore) return
                    yourFooterView.findViewById<TextView>(R.id.tv_more).text =
                        if (mDatas.size == 0) getString(R.string.red_no_red_detail)
                        else getString(R.string.red_all_load_complete)
                }

                override fun onLoadMoreComplete(yourFooterView: View?) {

                }
            }
        )
        xRecyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                // Incremented before the request; renderWalletRedFail undoes it if the page fails.
                iPage++
                getHttpAliPayRedList(iPage)
            }

            override fun onRefresh() {}
        })
        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        // The loading overlay stays up until a render callback calls restore.
        mLoadViewHelper?.showLoading()
        mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_bill, getString(R.string.red_no_red_detail))

    }

    override fun initEventAndData() {
        getHttpAliPayRedList(iPage)
    }
    private fun getRedStatus(redRecord: BeanWalletRed): String {
        return if (redRecord.packetT == 1) {
            // For a single packet, the status is received when all are taken, expired when status
            // is 3, and otherwise the counts alone, such as recv 2 of total 5 giving " 2/5".
            if (redRecord.packetRecv == redRecord.packetTotal) getString(R.string.red_been_received)
            else if (redRecord.status == 3) getString(R.string.red_expired)
            else " ${redRecord.packetRecv}/${redRecord.packetTotal}"
        } else {
            // Group packets always show the counts after the prefix: recv 3, total 5 and status 1
            // give " 3/5", and recv 5, total 5 give the received text, then " 5/5".
            val preStr = if (redRecord.packetRecv == redRecord.packetTotal) getString(R.string.red_been_received)
            else if (redRecord.status == 3) getString(R.string.red_expired)
            else ""
            "$preStr ${redRecord.packetRecv}/${redRecord.packetTotal}"
        }
    }

    fun getHttpAliPayRedList(page: Int) {
        // Type 0 loads income records, and any other type loads pay records.
        if (type == 0) {
            presenter.getWalletRedIncome(page)
        } else {
            presenter.getWalletRedPay(page)
        }
    }

    private fun showDeleteMenu(view: View, record: BeanWalletRed) {
        // The popup is shared, so the click listener is replaced on every show and always deletes
        // the most recently long-pressed record.
        initPopup()
        val clDelete = mDeletePopup?.getView<ConstraintLayout>(R.id.clDelete)
        clDelete?.setOnClickListener {
            mDeletePopup?.dismiss()
            // The first argument is 2 for received records and 1 for sent ones. The row disappears
            // only when renderRedRecordDeleted is later called with its id.
            presenter.delRedRecord(
                if (type == 0) 2 else 1,
                record.id
            )
        }

        mDeletePopup?.showAtAnchorView(view, 1, 0)
    }

    private fun initPopup() {
        if (mDeletePopup == null) {
            mDeletePopup = EasyPopup(mActivity)
                .setContentView(R.layout.item_delete, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.1f)
                .createPopup()
        }
    }

    /**
     * Returns the live list that the adapter renders, so changes made through it must be followed
     * by an adapter notify.
     */
    override fun getList(): MutableList<BeanWalletRed> {
        return mDatas
    }

    override fun getXRecyclerView(): XRecyclerView {
        // view!! throws if this is called before the view exists or after it is destroyed.
        return view!!.findViewById(R.id.xRecyclerView)
    }

    override fun getAdapter(): MultiItemTypeAdapter<BeanWalletRed> {
        return mAdapter
    }

    /**
     * Does not reset iPage, so a later load-more continues from the current page number.
     */
    fun clearAllData() {
        mDatas.clear()
        mAdapter.notifyDataSetChanged()
        mLoadViewHelper?.showEmpty()
    }
}
