/*
 * Shows a paged, load-more list of bill records for one filter type and one wallet type, both read
 * from the fragment arguments. initUI builds the adapter, footer and load view, then
 * initEventAndData asks for page 1 through getBillData. The presenter answers with
 * renderSxBillList or renderBillFail, which merge the rows or roll the page number back. Tapping a
 * row asks the presenter for detail, which renderSxBill opens in NewBillDetailActivity. A long
 * press shows a delete popup whose request is routed by wallet and filter type, and
 * renderSxBillDel then drops the matching row.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.presenter.NewBillContract
import com.jallalia.lib.red.presenter.NewBillPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.popup.EasyPopup
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.framgent_recycler.*

@RequiresPresenter(NewBillPresenter::class)
class NewBillChildFragment : BaseMVPFragment<NewBillPresenter>(), NewBillContract.View ,IListBase{

    // Set to the "extraType" argument plus one, so argument 0 gives 1 and 2 gives 3; 1 makes
    // amounts show "+", and 3 under wallet type 1 sends deletes to deleteWithdrawRecord.
    private var mType = 0 //筛选类型
    private lateinit var mAdapter: MultiItemTypeAdapter<BeanSxBill>
    private val mDatas: MutableList<BeanSxBill> = ArrayList()
    private var mLoadViewHelper: LoadViewHelper? = null
    private var pickerTime = 0L
    private var mWalletType = 0
    // Built lazily by initPopup on the first long press and reused afterwards; onDestroy dismisses
    // and releases it.
    private var mDeletePopup: EasyPopup? = null
    // Starts at 1; onLoadMore raises it before each request, renderBillFail lowers it again, and
    // the value 1 makes renderSxBillList replace the list instead of appending to it.
    override var iPage: Int = 1
    // Overwritten in initUI by wallet type, then compared with each returned page size to decide
    // whether more pages exist.
    override var iPageSize: Int = 20
    override fun getList(): MutableList<BeanSxBill>? {
        return mDatas
    }

    override fun getXRecyclerView(): XRecyclerView? {
        return xRecyclerView

    }

    override fun getAdapter(): MultiItemTypeAdapter<BeanSxBill>? {
        return mAdapter
    }

    override fun getContentViewId(): Int = R.layout.framgent_recycler

    override fun initUI() {
        // The !! throws if the fragment was created without arguments.
        mType = arguments!!.getInt("extraType") + 1
        mWalletType = arguments!!.getInt("extraData")
        // Wallet type 0 pages by 20 rows and 1 by 100; any other value keeps the default of 20.
        when (mWalletType) {
            0 -> {
                iPageSize = 20
            }
            1 -> {
                iPageSize = 100
            }
        }

        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        // Only load-more paging is active, so the onRefresh callback below does nothing.
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.setLoadingMoreEnabled(true)
        mAdapter = MultiItemTypeAdapter(mActivity, mDatas)
        mAdapter.addItemViewDelegate(object : ItemViewDelegate<BeanSxBill> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_bill_child
            }

            // A single delegate accepts every row, so all rows use item_bill_child.
            override fun isForViewType(item: BeanSxBill, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: BeanSxBill, position: Int) {
                // The balance text is set for every row but only visible for wallet type 1.
                holder?.setVisible(R.id.tv_balance, mWalletType == 1)
                holder?.setText(R.id.tv_time, t.completeTime)
                // Wallet type 0 builds the title from trade type, subtype and payment object;
                // other wallet types use typetitle as given.
                holder?.setText(R.id.tv_title, if (mWalletType == 0) RedUtils.getSxTitle(
                    t.tradeType,
                    t.tradeSubType,
                    t.paymentObject
                ) else t.typetitle)

                // The sign comes from the filter type, not the amount: mType 1 prefixes "+", every
                // other type "-".
                holder?.setText(R.id.tv_amount, "${if (mType == 1) "+" else "-"}${RedUtils.getRealAmountByTwo(t.amount)}")

                holder?.setText(R.id.tv_status, RedUtils.getBillStatus(t.orderStatus))

                //结余
                holder?.setText(R.id.tv_balance, "${string(R.string.red_bill_balance)}：${RedUtils.getRealAmountByTwo(t.balance)}")

                // Listeners are set again on each bind, so they capture the row now shown;
                // renderSxBill or renderSxBillFail closes this progress dialog.
                holder?.itemView?.setOnClickListener {
                    //查询详情
                    ProgressDialog.getInstance().showPro(mActivity)
                    presenter.getSxRecordDetail(mWalletType, t)
                }
                holder?.itemView?.setOnLongClickListener {
                    // Returning true consumes the long press, so the click listener does not also
                    // open the detail.
                    val view = holder.getView<ConstraintLayout>(R.id.clItemBill)
                    showDeleteMenu(view, t)
                    true
                }
            }
        })
        xRecyclerView.adapter = mAdapter
        xRecyclerView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
            }

            // The raised page number is undone by renderBillFail if this request fails.
            override fun onLoadMore() {
                iPage++
                getBillData()
            }
        })

        val footView: View =
            layoutInflater.inflate(R.layout.view_foot_more, xRecyclerView as ViewGroup, false)
        xRecyclerView.setFootView(footView, object : CustomFooterViewCallBack {
            override fun onLoadingMore(yourFooterView: View?) {
                (yourFooterView?.findViewById<View>(R.id.tv_more) as? TextView)?.let {
                    it.text = getString(R.string.red_load_more)
                }
            }

            override fun onLoadMoreComplete(yourFooterView: View?) {}
            // Only noMore true changes the footer text; false keeps whatever text it already
            // shows.
            override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                if (!noMore) return
                val tvMore = yourFooterView.findViewById<View>(R.id.tv_more) as TextView
                tvMore.text = getString(R.string.red_load_over)
            }
        })

        mLoadViewHelper = LoadViewHelper(xRecyclerView)
        mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_bill, getString(R.string.red_not_detail))
        // The list stays behind the loading view until the first render callback calls restore or
        // showNetWorkError.
        mLoadViewHelper?.showLoading()
    }

    private fun initPopup() {
        if (mDeletePopup == null) {
            mDeletePopup = EasyPopup(mActivity)
                .setContentView(R.layout.item_delete, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)//底部变暗
                .setDimValue(0.1f)//变暗的值1最亮
                .createPopup()
        }
    }

    /**
     * 显示删除菜单
     */
    private fun showDeleteMenu(view: View, bill: BeanSxBill) {
        initPopup()
        // The listener is set again on each show so it deletes the bill that was long-pressed, not
        // an earlier one.
        val tvDelete = mDeletePopup?.getView<ConstraintLayout>(R.id.clDelete)
        tvDelete?.setOnClickListener {
            mDeletePopup?.dismiss()
            // Wallet type 0 calls delSxBill; wallet type 1 splits by filter type; any other wallet
            // type only closes the popup.
            when (mWalletType) {
                //红币
                0 -> presenter.delSxBill(bill.tradeRecordId)
                //收益与零钱
                1 -> {
                    if (mType == 3) {
                        presenter.deleteWithdrawRecord(bill.tradeRecordId)
                    } else {
                        presenter.deleteIncomeOrExpendRecord(bill.tradeRecordId, mType)
                    }
                }
            }
        }
        mDeletePopup?.showAtAnchorView(view, 1, 0)
    }


    override fun initViewClick() {
    }

    override fun initEventAndData() {
        getBillData()
    }

    // The row is found by tradeRecordId; an id not in the list leaves it untouched.
    override fun renderSxBillDel(id: String) {
        //1 找到当前被删除的下标
        var index = mDatas.indexOfFirst {
            id == it.tradeRecordId
        }

        if (index != -1) {
            when (mDatas[index].viewType) {
                0 -> {
                }
                1 -> {
                }
            }
            // Removing the last row switches to the empty view; otherwise the row is removed and
            // the refresh below redraws the list.
            when (mDatas.size) {
                1 -> {
                    mDatas.removeAt(index)
                    mAdapter.notifyItemRemoved(index)
                    mAdapter.notifyDataSetChanged()
                    mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_bill, string(R.string.red_not_detail))
                    mLoadViewHelper?.showEmpty()
                }
                else -> {
                    Mloger.d("else $index")
                    mDatas.removeAt(index)
                }
            }

            mAdapter.notifyDataSetChanged()
        }
    }

    override fun renderSxBill(data: BeanSxBill) {
        ProgressDialog.getInstance().dismiss()
        NewBillDetailActivity.go(mActivity, mType, data, walletType = mWalletType)
    }

    override fun renderSxBillFail(msg: String) {
        ProgressDialog.getInstance().dismiss()//关闭进度弹窗
        ToastUtil.showLong(msg)
    }

    override fun renderSxDelFail(msg: String) {
        ToastUtil.showLong(msg)
    }

    /**
     * 清理掉所有数据
     */
    fun clearAllData(){
        // Empties the list and shows the empty view without requesting data or changing iPage.
        mDatas.clear()
        mAdapter.notifyDataSetChanged()
        mLoadViewHelper?.showEmpty()
    }


    override fun onDestroy() {
        super.onDestroy()
        mDeletePopup?.dismiss()
        mDeletePopup = null
    }

    override fun renderSxBillList(msg: MutableList<BeanSxBill>) {
        // Clears the loading or error view before the rows are updated.
        mLoadViewHelper?.restore()
        xRecyclerView?.loadMoreComplete()
        if (iPage == 1) {
            mDatas.clear()
        }
        mDatas.addAll(msg)
        mAdapter.notifyDataSetChanged()
        if (mDatas.isEmpty()) {
            mLoadViewHelper?.showEmpty()
        }
        // A short page ends paging: with iPageSize 20, 13 rows set no more, while exactly 20
        // leaves load-more on, so one more request may come back empty.
        if (msg.size < iPageSize) {
            xRecyclerView.setNoMore(true)
        } else {
            xRecyclerView.setNoMore(false)
        }
    }

    override fun renderBillFail(msg: String) {
        xRecyclerView?.loadMoreComplete()
        // A failed later page keeps the loaded rows, steps the page number back and shows a toast.
        // A failed first page swaps in the error view, which retries from the same page.
        if (iPage != 1) {
            iPage--
            ToastUtil.showShort(msg)
        } else {
            mLoadViewHelper?.showNetWorkError {
                getBillData()
            }
        }
    }

    private fun  getBillData() {
        // Only the first page covers the list with the loading view; later pages rely on the
        // footer.
        if (iPage == 1) {
            mLoadViewHelper?.showLoading()
        }
        presenter.getSxBillList(mType, iPage, iPageSize)
    }
}
