/*
 * Shows one paged list of bill records, where the "extraType" argument picks which kind of record
 * is loaded and how amounts are signed. initUI sets up the list, its footer and a loading view,
 * and initEventAndData asks the presenter for the first page. Each load-more asks for the page
 * held in iPage. renderBillList and renderBillFail take the presenter's reply, append rows and
 * update the loading, empty, error or no-more state. iPage moves forward only when a non-empty
 * page arrives, so a failed or empty reply repeats the same page number.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.base.IListBase
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanBillV2
import com.jallalia.lib.red.presenter.BillContract
import com.jallalia.lib.red.presenter.BillPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.framgent_recycler.*
import kotlinx.android.synthetic.main.view_foot_more.view.*
import java.text.SimpleDateFormat

@RequiresPresenter(BillPresenter::class)
class BillChildFragment : BaseMVPFragment<BillPresenter>(), BillContract.View, IListBase {

    /**
     * Built in initUI over mDatas, so rows added to mDatas appear after notifyDataSetChanged.
     */
    private lateinit var mAdapter: MultiItemTypeAdapter<BeanBillV2>
    private val mDatas = mutableListOf<BeanBillV2>()
    private var mLoadViewHelper: LoadViewHelper? = null
    /**
     * Request type passed to the presenter. It also sets the amount sign and whether the status
     * text is shown.
     */
    private var mType = 0
    /**
     * 页数
     */
    override var iPage = 1
    override var iPageSize = 20

    override fun renderBillList(msg: MutableList<BeanBillV2>) {
        // Any reply first replaces the loading, empty or error view with the list.
        mLoadViewHelper?.restore()
        xRecyclerView?.loadMoreComplete()
        if (msg.isNotEmpty()) {
            // A non-empty page moves paging on, e.g. after page 1 arrives the next load-more asks
            // for page 2.
            iPage += 1
            mDatas.addAll(msg)
            mAdapter.notifyDataSetChanged()
            if (msg.isEmpty()) {
                xRecyclerView.setNoMore(true)
            }
        } else if (mDatas.isEmpty()) {
            mLoadViewHelper?.showEmpty()
        } else {
            // An empty reply after some rows means the end of the data, so the footer switches to
            // its no-more text.
            xRecyclerView?.setNoMore(true)
        }
    }

    override fun renderBillFail(msg: String) {
        xRecyclerView?.loadMoreComplete()
        // A page above 1 means rows are already on screen, so a toast is enough. On the first page
        // the whole view shows a network error whose retry asks for the same page again.
        if (iPage != 1) {
            ToastUtil.showShort(msg)
        } else {
            mLoadViewHelper?.showNetWorkError {
                presenter.getBillList(mType, iPage)
            }
        }
    }

    override fun renderBillDel(billId: Long?, allDel: Boolean) {

    }

    override fun getXRecyclerView(): XRecyclerView = xRecyclerView

    override fun getList(): MutableList<BeanBillV2> = mDatas

    override fun getAdapter(): MultiItemTypeAdapter<BeanBillV2> = mAdapter

    override fun getContentViewId(): Int = R.layout.framgent_recycler

    override fun initUI() {
        // The argument is shifted by one, e.g. extraType 0 gives mType 1 (amounts shown with "+")
        // and extraType 1 gives mType 2 (amounts with "-").
        mType = arguments!!.getInt("extraType") + 1
        iPageSize = 20
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        // Pull-to-refresh is off, so paging moves only through load-more. This is why onRefresh
        // does nothing.
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(true)
        mAdapter = MultiItemTypeAdapter<BeanBillV2>(mActivity, mDatas)
        mAdapter.addItemViewDelegate(object : ItemViewDelegate<BeanBillV2> {
            override fun getItemViewLayoutId(): Int = R.layout.item_bill_child

            // Every row uses this one layout.
            override fun isForViewType(item: BeanBillV2?, position: Int): Boolean = true

            override fun convert(holder: ViewHolder?, t: BeanBillV2, position: Int) {
                holder?.setText(
                    R.id.tv_time,
                    TimeUtils.millis2String(t.opTime, SimpleDateFormat("yyyy年MM月dd日 HH:mm"))
                )
                holder?.setText(R.id.tv_title, t.typeTitle)
                holder?.setText(R.id.tv_amount, "${if (mType == 1) "+" else "-"}${RedUtils.getRealAmountByTwo(t.amount)}")
                holder?.setText(R.id.tv_status, t.remark)
                // The remark is shown only for records with statusCode 3 when mType is 2.
                holder?.setVisible(R.id.tv_status, t.statusCode == 3 && mType == 2)

            }
        })
        xRecyclerView.adapter = mAdapter
        xRecyclerView?.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {

            }

            override fun onLoadMore() {
                // Asks for the page in iPage, which renderBillList has already moved past the last
                // page received.
                presenter.getBillList(mType, iPage)
            }

        })
        xRecyclerView.setFootView(
            layoutInflater.inflate(R.layout.view_foot_more, xRecyclerView, false),
            object : CustomFooterViewCallBack {
                override fun onLoadingMore(yourFooterView: View?) {
                    yourFooterView?.tv_more?.text = getString(R.string.red_load_more)

                }

                override fun onLoadMoreComplete(yourFooterView: View?) {

                }

                // Only the switch to no-more changes the text; turning it back off keeps the
                // current text.
                override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                    if (noMore) {
                        (yourFooterView.findViewById<View>(R.id.tv_more) as? TextView)?.text = "没有更多数据了"
                    }
                }
            })

        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_bill, getString(R.string.red_not_detail))
        // Loading stays visible until the first renderBillList or renderBillFail call.
        mLoadViewHelper?.showLoading()
    }

    override fun initEventAndData() {
        // Uses the mType set in initUI, so initUI has to run before this.
        presenter.getBillList(mType, iPage)
    }

    /**
     * 清空数据
     */
    fun clearAllData() {
        // iPage is not reset here, so a later load-more continues from the current page number.
        mDatas.clear()
        mAdapter.notifyDataSetChanged()
        mLoadViewHelper?.showEmpty()
    }
}
