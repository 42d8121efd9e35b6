/*
 * Shows one month of balance bill entries, newest days first, loaded in batches of 30.
 * initEventAndData builds the list, its footer and the loading and empty views, sets the month
 * from server time and asks for the first batch. getBalanceData asks the presenter for entries in
 * a window of days ending at day, and renderSxBillList then either pages within that window or
 * moves the window 15 days earlier until the month start is reached. The date picker resets month,
 * day, page and isFirst through initMonth before reloading, so the request and render paths share
 * that state and must keep it in step.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.setLoadingListener
import com.jallalia.lib.extend.setOnDebouncedClickListener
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
import com.jallalia.lib.widget.datepicker.date.DatePickerFragment
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_balance.*
import java.util.Calendar

@RequiresPresenter(NewBillPresenter::class)
class BalanceActivity : BaseMVPActivity<NewBillPresenter>(), NewBillContract.View {
    private val mDatas = mutableListOf<BeanSxBill>()
    private lateinit var mAdapter: MultiItemTypeAdapter<BeanSxBill>

    /**
     * Page within the current day window; goes back to 1 whenever the window moves or the month
     * changes.
     */
    private var iPage = 1
    private var mLoadViewHelper: LoadViewHelper? = null
    private var month = ""
    /**
     * Last day of the current window; starts at the month's end day and drops by 15 as earlier
     * windows are read.
     */
    private var day = 0
    /**
     * True from initMonth until the first result is rendered; it tells the render and failure
     * paths to treat the list as fresh.
     */
    private var isFirst: Boolean = false

    override fun getContentViewId(): Int {
        return R.layout.activity_balance
    }

    override fun initEventAndData() {
        // Pull to refresh is off, so only load more (set at 105) fetches further batches.
        rv_balance.setPullRefreshEnabled(false)
        rv_balance.layoutManager = LinearLayoutManager(mActivity)
        mAdapter = MultiItemTypeAdapter<BeanSxBill>(mActivity, mDatas)
        mAdapter.addItemViewDelegate(object : ItemViewDelegate<BeanSxBill> {
            override fun getItemViewLayoutId() = R.layout.item_bill_child
            override fun convert(holder: ViewHolder?, t: BeanSxBill, position: Int) {
                holder?.setText(R.id.tv_time, t.createTime)
                holder?.setText(
                    R.id.tv_title,
                    RedUtils.getSxTitle(t.tradeType, t.tradeSubType, t.paymentObject)
                )
                // Only a direction of "INCREASE" gets a plus sign; any other value is shown with a
                // minus.
                holder?.setText(
                    R.id.tv_amount,
                    (if (t.direction == "INCREASE") "+" else "-") + RedUtils.getRealAmountByTwo(
                        t.amount
                    )
                )
                holder?.setText(
                    R.id.tv_status,
                    string(R.string.red_bill_balance) + "：" + RedUtils.getRealAmountByTwo(t.balance)
                )
                holder?.itemView?.setOnClickListener {
                    NewBillDetailActivity.go(
                        mActivity,
                        if (t.direction == "INCREASE") 1 else 0,
                        t,
                        6
                    )
                }
            }

            // One delegate is used for every row.
            override fun isForViewType(item: BeanSxBill, position: Int): Boolean {
                return true
            }

        })
        rv_balance.setFootView(
            layoutInflater.inflate(
                R.layout.view_foot_more,
                rv_balance,
                false
            ),
            object : CustomFooterViewCallBack {
                override fun onLoadingMore(yourFooterView: View?) {
                    val view = yourFooterView?.findViewById<View>(R.id.tv_more) as? TextView
                    view?.text = this@BalanceActivity.getString(R.string.red_load_more)
                }

                // When noMore is false the footer keeps whatever text it already has.
                override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                    if (!noMore) {
                        return
                    }
                    (yourFooterView.findViewById<View>(R.id.tv_more) as TextView)
                        .setText(this@BalanceActivity.getString(R.string.red_load_over))
                }

                override fun onLoadMoreComplete(yourFooterView: View?) {
                }

            })
        // Load more fetches the next batch using the current page and window; the refresh callback
        // does nothing.
        rv_balance.setLoadingListener({ getBalanceData() }, {})

        rv_balance.adapter = mAdapter
        mLoadViewHelper = LoadViewHelper(rv_balance)
        mLoadViewHelper?.setImageEmpty(R.drawable.defaultpage_bill, getString(R.string.red_not_detail))
        mLoadViewHelper?.showLoading()
        initMonth(TimeUtils.getServerMillis())
        getBalanceData()
    }

    fun getBalanceData() {
        // The loading view shows only for page 1 of a newly chosen month, not when the window
        // moves back.
        if (iPage == 1 && isFirst) mLoadViewHelper?.showLoading()
        // Bills are queried in day ranges ending at [day], walking back through the month
        var startDay = 0
        // The window covers up to 15 days, inclusive. Example: day 31 gives 17..31; after a move
        // day is 16, giving 2..16; then day 1 gives 1..1.
        if (day - 14 < 1) {
            startDay = 1
        } else {
            startDay = day - 14
        }
        // The page size of 30 must match the size checks in renderSxBillList.
        presenter.getSxWalletHistory(
            "$month-${String.format("%02d", startDay)}",
            "$month-${String.format("%02d", day)}",
            iPage,
            30
        )
    }

    override fun initViewClick() {
        // Kept across clicks so the picker reopens on the last chosen date; Calendar months are
        // 0-based, hence the +1.
        val instance = Calendar.getInstance()

        fl_time.setOnDebouncedClickListener {
            val fragment = DatePickerFragment()
            fragment.setSelectedDate(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DAY_OF_MONTH))
            fragment.setTitle(string(R.string.widget_select_date))
            fragment.setRed(true)
            fragment.setOnDateChooseListener { time ->
                Mloger.e("-------setOnDateChooseListener==>$time")
                instance.timeInMillis = time
                initMonth(time)
                getBalanceData()
            }
            fragment.show(supportFragmentManager, "DatePickerFragment")
        }
    }

    fun initMonth(time: Long) {
        month = TimeUtils.millis2String(time, TimeUtils.LOCALE_FORMAT_MOUTH)
        tv_time.text = month
        // The first window ends on the month's last day.
        day = TimeUtils.getMonthEndDay(time)
        isFirst = true
        iPage = 1
        tv_time.text = month
    }

    override fun renderSxBillList(msg: List<BeanSxBill>) {
        // Only a fresh month clears the rows; later pages and earlier windows are appended.
        if (iPage == 1 && isFirst) {
            rv_balance.scrollToPosition(0)
            mDatas.clear()
        }
        mDatas.addAll(msg)
        isFirst = false
        // A short batch means this window is used up. If earlier days remain, the window moves
        // back and page 1 is requested at once without refreshing the list. Example: 12 rows for
        // 17..31 sets day to 16 and requests 2..16. In a 30-day month, day 15 after one move stops
        // the walk.
        if (msg.size < 30 && day > 15) {
            day -= 15
            iPage = 1
            getBalanceData()
            rv_balance.setNoMore(false)
            return
        }
        // A full batch may have more rows behind it, so the page advances for the next load more.
        if (msg.size >= 30) {
            mLoadViewHelper?.restore()
            iPage++
            rv_balance.setNoMore(false)
            mAdapter.notifyDataSetChanged()
        } else {
            mLoadViewHelper?.restore()
            rv_balance.setNoMore(true)
            mAdapter.notifyDataSetChanged()
        }
        // The empty view is reached only once the walk has stopped, so the whole month had no
        // entries.
        if (mDatas.isEmpty()) {
            mLoadViewHelper?.showEmpty()
        }
    }

    override fun renderBillFail(msg: String) {
        // A failed later page or earlier window only toasts, so rows already shown stay. Otherwise
        // the list is replaced with an error view that retries.
        if (iPage != 1 || (!isFirst && mDatas.isNotEmpty())) {
            ToastUtil.showShort(msg)
        } else {
            // Retry reuses the current month, day and page.
            mLoadViewHelper?.showNetWorkError { view -> getBalanceData() }
        }
    }

}
