/*
 * Screen for buying group card packages: it shows the remaining times, a grid of packages, a
 * coupon picker and a pay-way picker, then pays through WalletClient. onStart calls getData, which
 * asks the view model for times; the observer shows them and then requests the package list, which
 * setData loads into mDatas. The check flags in mDatas are the selection state shared by the
 * adapter, item clicks and setPayBtn. setPayBtn copies the checked package's id into mNowSelectId,
 * and onBuyMassCard does nothing until that id is set.
 */
package com.jallalia.im.group_assistant.ui.pay

import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.SpanUtils
import com.jallalia.im.group_assistant.R
import com.jallalia.im.group_assistant.bean.BeanBuyCard
import com.jallalia.im.group_assistant.bean.BeanCardTime
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.user.viewmodel.GSBuyViewModel
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.color
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_group_card_buy.*
import org.jetbrains.anko.startActivity

class GroupCardBuyActivity : BaseActivity() {

    private var mLoadViewHelper: LoadViewHelper? = null
    /**
     * The adapter renders this same list, so it is changed in place and then followed by
     * notifyDataSetChanged rather than being replaced.
     */
    val mDatas = mutableListOf<BeanBuyCard>()

    private val mViewModel: GSBuyViewModel by viewModels()
    override fun getContentViewId(): Int {
        return R.layout.activity_group_card_buy
    }

    override fun isUmengStatistics(): Boolean {
        return true
    }

    /**
     * Starts as null; setPayBtn then sets it to the checked package's id, or null
     * when no package is checked.
     */
    private var mNowSelectId:Int?=null

    override fun initEventAndData() {
        wpPayWayView?.setInputType(3)
        // Any coupon change recomputes the buy button text.
        couponView.setSelectBack {
            setPayBtn()
        }
        rv_package.layoutManager = GridLayoutManager(mActivity, 3)
        val adapter = object : CommonAdapter<BeanBuyCard>(
            mActivity, R.layout.item_buy_card, mDatas
        ) {
            override fun convert(holder: ViewHolder?, t: BeanBuyCard, position: Int) {

                val qmui_ll: QMUIFrameLayout? = holder?.getView(R.id.qmui_ll)
                val tv_content = holder?.getView<TextView>(R.id.tv_content)
                val tv_title = holder?.getView<TextView>(R.id.tv_title)

                var color1: Int
                var color2: Int
                // A checked card uses green for all text, while an unchecked one uses the sub-text
                // color for the title and suffix and the main text color for the price.
                if (t.check) {
                    color1 = color(R.color.green_00d394)
                    color2 = color(R.color.green_00d394)
                    qmui_ll?.setBackgroundResource(
                        R.drawable.rect_green_green_5dp
                    )
                } else {
                    color1 = color(R.color.theme_sub_text_color)
                    color2 = color(R.color.theme_text_color)
                    qmui_ll?.setBackgroundResource(
                        R.drawable.rect_white_gray_5dp
                    )
                }
                tv_title?.text = t.name
                tv_title?.setTextColor(color1)
                // Builds one styled line: a small yen sign, a large bold price, then the times
                // suffix in the title color.
                SpanUtils
                    .with(tv_content)
                    .append("\u00A5")
                    .setForegroundColor(color2)
                    .setFontSize(14, true)
                    .append(RedUtils.getRealAmountByTwo(t.price))
                    .setForegroundColor(color2)
                    .setFontSize(22, true)
                    .setBold()
                    .append(getString(R.string.im_gs_mass_card_n, t.time))
                    .setForegroundColor(color1)
                    .setFontSize(14, true)
                    .create()
            }

        }
        // Clicking the card that is already checked changes nothing; any other card becomes the
        // only checked one, and the coupon view and button are updated to match.
        adapter.setOnItemClickListener { _, _, i ->
            if (mDatas[i].check) {

            } else {
                mDatas.forEach {
                    it.check = false
                }
                mDatas[i].check = true
                adapter.notifyDataSetChanged()
                couponView.setSelectPack(1,mDatas[i].time) //设置套餐
                setPayBtn()
            }
        }
        rv_package.adapter = adapter
        refreshLayout.setOnRefreshListener {
            getData()
        }
        // The loading view covers clt_list until setData restores it or the error observer swaps
        // it for a retry view.
        mLoadViewHelper = LoadViewHelper(clt_list)
        mLoadViewHelper?.showLoading()
        // Pull-to-refresh stays off until the first list arrives in setData.
        refreshLayout.setEnableRefresh(false)
        observe(this, mViewModel.mStateLiveData, mStateObserver)
        // Fills the header with a placeholder until the server's times arrive.
        setTimes(BeanCardTime(0, 0, 0L))
    }

    /**
     * The button shows the coupon text when a coupon is picked and the checked package's price
     * otherwise; mNowSelectId is null when nothing is checked.
     */
    private fun setPayBtn() {
        val nowSelect = couponView.getNowSelect() //是否有优惠券
        val item = mDatas.firstOrNull {
            it.check
        } //当前套餐
        mNowSelectId = item?.id

        if (nowSelect!=null){ //使用
            bt_buy.text=getString(R.string.wp_buy_to_coupon)
        }else{
            bt_buy.text=getString(R.string.im_gs_mass_card_pay, RedUtils.getRealAmountByTwo(item?.price))
        }
    }

    /**
     * Refetches on every onStart, so returning from the result screen reloads the times and
     * packages.
     */
    override fun onStart() {
        super.onStart()
        getData()
    }

    override fun initViewClick() {
        cusActionBar.more.setOnClickListener {
            startActivity<GSBuyRecordActivity>()
        }
        bt_buy.setOnClickListener {
            onBuyMassCard()
        }
    }

    /**
     * 购买
     */
    private fun onBuyMassCard() {
        if (mNowSelectId == null) return
        var requestId: String? = ""
        // A prohibited user sees a dialog and nothing is bought; the trailing let turns the chain
        // into Unit so it can be returned.
        if (ProhibitionUtils.isProhibition()) return ConfirmDialog().setTitle(
            getString(R.string.circle_post_prohibition_tag)
        ).setContent(
            getString(R.string.circle_part_limit_cant_comment)
        ).setConfirm(getString(R.string.txt_know)).setLayoutToBottom(true)
            .show(mActivity).let { }

        // Sends the package id, the coupon id if one is picked, and the pay type, which is 0 when
        // the pay-way view is absent.
        WalletClient.getInstance().goBuyMassCard(
            mActivity,
            mNowSelectId!!,
            couponView.getNowSelect()?.id,
            wpPayWayView?.getSelectType() ?: 0
        ) { result ->
            if (result.isSuss) {
                Mloger.d("-----" + result.isSuss + "    " + result.status)
                // Status 0 only keeps the request id; statuses 1 and 2 open the result screen.
                when (result.status) {
                    0 -> { //记录请求 id
                        requestId = result.requestId
                    }
                    1 -> {
                        // Builds a label such as "Gold(30" + unit + ")" from the package named
                        // Gold with time 30.
                        val nowData =
                            mDatas.firstOrNull { it.check } //当前套餐
                        GSBuyResultActivity.go(
                            mActivity, result,
                            "${nowData?.name}(${nowData?.time}${getString(R.string.im_gs_times_unit)})"
                        )
                    }
                    2 -> {
                        // Status 2 also reloads the coupons first, so the coupon list is current
                        // when the user returns.
                        couponView.refreshCouponData() //刷新优惠券
                        val nowData =
                            mDatas.firstOrNull { it.check } //当前套餐
                        GSBuyResultActivity.go(
                            mActivity, result,
                            "${nowData?.name}(${nowData?.time}${getString(R.string.im_gs_times_unit)})"
                        )
                    }
                }
            } else if (result.status == 602) {
                // Failure status 602 shows a toast and reloads the package list; other failures
                // toast the server message.
                showDown()
            } else {
                ToastUtil.showLong(result.msg)
            }
        }
    }

    internal fun showDown() {
        ToastUtil.showLong(getString(R.string.im_gs_card_buy_down))
        // Reloads only the list, not the times header.
        mViewModel.getMassCardList()
    }

    /**
     * Loading is chained: the times result triggers the list request, so setData always comes
     * after setTimes. The when takes the first flag that is true.
     */
    private val mStateObserver = Observer<GSBuyViewModel.ViewState> { state ->
        when {
            state.isGetData -> {
                setData(state.getData() as? MutableList<BeanBuyCard>)
            }
            state.isGetTimes -> {
                setTimes(state.getData() as? BeanCardTime)
                mViewModel.getMassCardList()
            }
            state.isDataError -> {
                refreshLayout.setEnableRefresh(false)
                refreshLayout.finishRefresh(false)
                ToastUtil.showLong(HttpCons.ERROR_NET)
                // Retry puts the loading view back and restarts from the times request.
                mLoadViewHelper?.showNetWorkError { mLoadViewHelper?.showLoading();getData()}//网络请求失败，加载失败图片
            }
        }
    }

    private fun getData() {
        mViewModel.getMassCardTimes()
    }

    /**
     * A null bean leaves the number empty but still shows the unit and tag.
     */
    private fun setTimes(beanCardTime: BeanCardTime?) {
        SpanUtils
            .with(tv_number)
            .append("${beanCardTime?.time ?: ""}")
            .setBold()
            .setFontSize(40, true)
            .setForegroundColor(color(R.color.white))
            .append(getString(R.string.im_gs_times_unit))
            .setFontSize(14, true)
            .setForegroundColor(color(R.color.white))
            .append(getString(R.string.im_gs_times_tag))
            .setFontSize(14, true)
            .setForegroundColor(color(R.color.gray_b6b7ba))
            .create()
    }


    /**
     * A null list clears mDatas, so the grid is empty and the coupon view gets time 0.
     */
    private fun setData(datas: MutableList<BeanBuyCard>?) {
        mLoadViewHelper?.restore()
        refreshLayout.finishRefresh()
        refreshLayout.setEnableRefresh(true)
        mDatas.clear()
        datas?.let {
            // Only the first package is set to checked here; flags on the others are kept as the
            // server sent them.
            it.firstOrNull()?.check = true
            mDatas.addAll(datas)
        }
        couponView.setSelectPack(1,mDatas.firstOrNull()?.time?:0)
        // Uses 3 columns when there are more than 2 packages, otherwise 2: for example, 2 packages
        // give 2 columns and 5 give 3.
        rv_package.layoutManager = GridLayoutManager(mActivity, if(mDatas.size>2) 3 else 2)
        rv_package?.adapter?.notifyDataSetChanged()
        // Runs last, so mNowSelectId and the button follow the newly checked first package.
        setPayBtn()
    }

}
