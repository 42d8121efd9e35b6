/*
 * Shows the details of one red packet, identified by an order number and a packet type that go
 * passes as intent extras. initUI sets up a receiver list adapter over mDatas and a load-more
 * footer. initEventAndData then requests single or group detail. setRedInfo routes the result to a
 * sender or receiver variant by comparing senderId with the current user id, and that variant
 * fills the header text, the amount display and mDatas. For group packets, nextId and hasNext from
 * the first response drive later pages from showMoreData, which appends to the same mDatas. A
 * failed request or a null result shows a toast and closes the screen.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.TimeUtils
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanGroupRedDetail
import com.jallalia.lib.red.bean.BeanSingleRedDetail
import com.jallalia.lib.red.bean.GroupReceiveDetail
import com.jallalia.lib.red.bean.GroupReceiveInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.activity_red_info.*

import org.jetbrains.anko.startActivity

class RedCoinInfoActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_red_info

    /**
     * Lateinit, assigned at the end of initUI, so initUI must run before initEventAndData shows
     * loading on it. Every response callback restores it.
     */
    private lateinit var loadViewHelper: LoadViewHelper

    /**
     * Order number sent with both the detail request and each paging request.
     */
    private var orderNo = ""

    /**
     * Stays -1 until read from the intent; values 11 and 0 take the single-chat path in
     * initEventAndData.
     */
    private var packageType = -1

    /**
     * Paging cursor for showMoreData, sent as the start point of the next page. It is first set
     * from the group detail response (0 when groupReceiveInfo is absent), then replaced by each
     * page's nextId.
     */
    private var nextId = 0L

    /**
     * The adapter is built over this same list instance, so clearing or appending here and then
     * calling notifyDataSetChanged is how every view updates the rows. Single-chat views put one
     * row built from the detail fields into it.
     */
    private val mDatas = mutableListOf<GroupReceiveDetail>()

    /**
     * When false, the action bar's more button is hidden, so the record screen opened in
     * initViewClick cannot be reached. It defaults to true when the extra is absent or not a
     * Boolean.
     */
    private var mRecordEntry = true

    override fun initUI() {
        // go always puts these extras, so the hard casts expect a String order number and an Int
        // type.
        orderNo = intent.getExtraId() as String
        packageType = intent.getExtraType() as Int
        mRecordEntry = (intent.getExtraStatus() as? Boolean) ?: true
        if (!mRecordEntry) {
            cusActionBar.setMoreVisibility(false)
        }

        rv_number.layoutManager = LinearLayoutManager(mActivity)
        // Pull refresh stays off for good. Load more starts off and is switched on only when a
        // group response reports hasNext.
        rv_number.setPullRefreshEnabled(false)
        rv_number.setLoadingMoreEnabled(false)
        // Each row shows an avatar, the name, the receive time, the formatted amount with the
        // currency unit, and tv_max only for rows whose isLucky is true.
        rv_number.adapter = object : CommonAdapter<GroupReceiveDetail>(mActivity, R.layout.item_coins_red_member, mDatas) {
            override fun convert(holder: ViewHolder, t: GroupReceiveDetail, position: Int) {
                val ivHead = holder.getView<ImageView>(R.id.shadowWrapper)
                val tvName = holder.getView<TextView>(R.id.btv_name)
                val tvTime = holder.getView<TextView>(R.id.tv_time)
                ImageLoader.loadAvatar(t.receiverHeadImage, ivHead)
                tvName.text = t.receiver
                // receiveTime is treated as epoch milliseconds and rendered as, for example,
                // 2000-01-01 08:30:00 in the device's zone.
                tvTime.text = TimeUtils.millis2String(t.receiveTime, "yyyy-MM-dd HH:mm:ss")
                holder.setText(R.id.tv_price, RedUtils.getRealAmountByTwo(t.amount.toInt()) + getString(R.string.red_rmb_unit))
                holder.setVisible(R.id.tv_max, t.isLucky)
            }

        }
        rv_number.setLoadingListener(object : XRecyclerView.LoadingListener {
            // Left empty because pull refresh is disabled in initUI.
            override fun onRefresh() {

            }

            override fun onLoadMore() {
                showMoreData()
            }
        })
        // The footer text changes to the load-more string while a page loads and to the load-over
        // string once noMore is reported. A false noMore leaves the text unchanged, and completing
        // a load does not touch it.
        rv_number.setFootView(layoutInflater.inflate(R.layout.view_foot_more, rv_number, false), object : CustomFooterViewCallBack {
            override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                if (!noMore) return
                val tv = yourFooterView.findViewById<TextView>(R.id.tv_more)
                tv.text = getString(R.string.red_load_over)
            }

            override fun onLoadMoreComplete(yourFooterView: View?) {

            }

            override fun onLoadingMore(yourFooterView: View?) {
                yourFooterView?.findViewById<TextView>(R.id.tv_more)?.text = getString(R.string.red_load_more)
            }
        })

        loadViewHelper = LoadViewHelper(rv_number)
    }

    override fun initEventAndData() {
        // Loading is shown before the request. Both the fail and success callbacks restore the
        // view before doing anything else.
        loadViewHelper.showLoading()
        // 11、0 为单聊红包，其余按群聊红包处理
        when (packageType) {
            11, 0 -> {
                // The single-chat path never sets nextId or enables load more, so its list holds
                // at most the one row built in the detail views.
                RedSocketApi.moSingleRedDetailV2(orderNo)
                        .setOnFail { _, errMsg, _ ->
                            setFail(errMsg)
                        }
                        .setOnSuss { obj: BeanSingleRedDetail?, msg ->
                            loadViewHelper.restore()
                            // A success callback with a null object is handled like an error: the
                            // server message is toasted and the screen closes.
                            if (obj != null) {
                                setRedInfo(obj)
                            } else {
                                ToastUtil.showShort(msg)
                                finish()
                            }
                        }
            }

            else -> {
                RedSocketApi.moGroupRedDetailV2(orderNo)
                        .setOnFail { _, errMsg, _ ->
                            setFail(errMsg)
                        }
                        .setOnSuss { obj: BeanGroupRedDetail?, msg ->
                            loadViewHelper.restore()
                            if (obj != null) {
                                // Cursor and load-more state are set before the views are filled,
                                // so the first page comes from groupReceiveInfo and later pages
                                // continue from nextId. A missing groupReceiveInfo gives nextId 0
                                // and hasNext false, which keeps load more off.
                                nextId = obj.groupReceiveInfo?.nextId ?: 0
                                rv_number.setLoadingMoreEnabled(obj.groupReceiveInfo?.hasNext
                                        ?: false)
                                setRedInfo(obj)
                            } else {
                                ToastUtil.showShort(msg)
                                finish()
                            }
                        }
            }
        }
    }

    /**
     * Called by the list's load-more callback. It fetches the receive records after nextId and
     * appends them below the rows already shown.
     */
    private fun showMoreData() {
        RedSocketApi.groupReceiveRecord(orderNo, nextId)
                .setOnFail { _, errMsg, _ ->
                    loadViewHelper.restore()
                    ToastUtil.showShort(errMsg)
                    finish()
                }
                .setOnSuss { obj: GroupReceiveInfo?, msg ->
                    loadViewHelper.restore()
                    // Runs before the null check so the footer leaves its loading state whatever
                    // the response holds.
                    rv_number?.loadMoreComplete()
                    if (obj != null) {
                        nextId = obj.nextId
                        // When hasNext is false, load more is switched off and this method is not
                        // triggered again.
                        rv_number.setLoadingMoreEnabled(obj.hasNext)
                        // orEmpty lets a page without a detail list append nothing instead of
                        // failing.
                        mDatas.addAll(obj.groupReceiveDetail.orEmpty())
                        rv_number.adapter?.notifyDataSetChanged()
                    } else {
                        ToastUtil.showShort(msg)
                        finish()
                    }
                }
    }

    /**
     * Shared failure handler for both detail requests: it restores the load view, toasts the
     * message and closes the activity.
     */
    private fun setFail(s: String) {
        loadViewHelper.restore()
        ToastUtil.showShort(s)
        finish()
    }

    /**
     * Header setup for a single-chat packet. iv_luck is shown only for packetType 2. The name line
     * appends a fixed suffix to the sender name. The sender/receiver split depends on senderId
     * matching the logged-in user's id.
     */
    @Suppress("DEPRECATION")
    private fun setRedInfo(bean: BeanSingleRedDetail) {
        Mloger.d("单聊红包：" + bean.sender + " --------- " + UserInfoUtils.getInstance().userId)
        if (bean.packetType == 2) {
            iv_luck.visible()
        } else {
            iv_luck.gone()
        }
        ImageLoader.loadAvatar(bean.senderHeadImage, iv_head)
        tv_name.text = bean.sender + "发出的红包"
        tv_red_title.text = bean.remark
        if (bean.senderId == UserInfoUtils.getInstance().userId) {
            showSenderSingleDetail(bean)
        } else {
            showReceiverSingleDetail(bean)
        }
    }

    // 红包状态：1 待领取，2 已领取，3 已过期
    private fun showSenderSingleDetail(bean: BeanSingleRedDetail) {
        val amount = RedUtils.getRealAmountByTwo(bean.amount.toInt())
        tv_tip.visible()
        when (bean.toRedStatus()) {
            1 -> {
                tv_status.text = "1个红包共${amount}元,等待对方领取"
            }
            2 -> {
                tv_status.text = "1个红包共${amount}元"
                tv_tip.gone()
                mDatas.clear()
                mDatas.add(GroupReceiveDetail(bean.receiverId, bean.receiver, bean.receiverHeadImage, bean.upTime, bean.amount, false))
                rv_number.adapter?.notifyDataSetChanged()
            }
            3 -> {
                tv_status.text = "该红包已过期，1个红包共${amount}元"
            }
        }
    }

    private fun showReceiverSingleDetail(bean: BeanSingleRedDetail) {
        // For a receiver, the amount display is filled first (skipped when the amount is 0).
        // Status 1 has no branch here, so tv_status keeps its previous text.
        val amount = RedUtils.getRealAmountByTwo(bean.amount)
        showReceiverAmount(bean.amount)
        when (bean.toRedStatus()) {
            2 -> {
                tv_status.text = "1个红包共${amount}元"
                mDatas.clear()
                mDatas.add(GroupReceiveDetail(bean.receiverId, bean.receiver, bean.receiverHeadImage, bean.upTime, bean.amount, false))
                rv_number.adapter?.notifyDataSetChanged()
            }
            3 -> {
                tv_status.text = "该红包已过期，1个红包共${amount}元"

            }
        }
    }

    /**
     * Same header handling as the single-chat overload, applied to the group detail bean.
     */
    private fun setRedInfo(bean: BeanGroupRedDetail) {
        Mloger.d("群聊红包:" + bean.sender + " --------- " + UserInfoUtils.getInstance().userId)
        if (bean.packetType == 2) {
            iv_luck.visible()
        } else {
            iv_luck.gone()
        }
        ImageLoader.loadAvatar(bean.senderHeadImage, iv_head)
        tv_name.text = bean.sender + "发出的红包"
        tv_red_title.text = bean.remark
        if (bean.senderId == UserInfoUtils.getInstance().userId) {
            showSenderGroupDetail(bean)
        } else {
            showReceiverGroupDetail(bean)
        }
    }

    /**
     * A receiver never sees tv_tip. The count line is visible only for packetType 2; for example,
     * receiveCount 3 and totalCount 5 give the text 已领取3/5个. For types 1 and 2, the user's own
     * share is shown only when receiveStatus is true, and the rows come from the first page in
     * groupReceiveInfo.
     */
    private fun showReceiverGroupDetail(bean: BeanGroupRedDetail) {
        tv_tip.gone()
        when (bean.toRedStatus()) {
            1 -> {
                if (bean.packetType == 2) {
                    tv_status.visible()
                    tv_status.text = "已领取${bean.receiveCount}/${bean.totalCount}个"
                } else {
                    tv_status.gone()
                    // Clearing the text as well as hiding the view keeps a stale count from
                    // reappearing if its visibility changes later.
                    tv_status.text = ""
                }
                if (bean.packetType == 1 || bean.packetType == 2) {
                    if (bean.receiveStatus) {
                        showReceiverAmount(bean.selfAmount)
                    }
                    mDatas.clear()
                    mDatas.addAll(bean.groupReceiveInfo?.groupReceiveDetail.orEmpty())
                    rv_number.adapter?.notifyDataSetChanged()
                }
            }
            2 -> {
                if (bean.packetType == 2) {
                    tv_status.visible()
                    tv_status.text = "已领取${bean.receiveCount}/${bean.totalCount}个"
                } else {
                    tv_status.gone()
                    tv_status.text = ""
                }
                when (bean.packetType) {
                    1, 2 -> {
                        if (bean.receiveStatus) {
                            showReceiverAmount(bean.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(bean.groupReceiveInfo?.groupReceiveDetail.orEmpty())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    // Type 3 is handled like a one-recipient packet: the amount shown is the
                    // packet's whole amount, and the list is a single row built from its receiver
                    // fields.
                    3 -> {
                        showReceiverAmount(bean.amount)
                        mDatas.clear()
                        mDatas.add(GroupReceiveDetail(bean.receiverId, bean.receiver, bean.receiverHeadImage, bean.upTime, bean.amount, false))
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                }
            }
            3 -> {
                val amount = RedUtils.getRealAmountByTwo(bean.amount.toInt())
                if (bean.packetType == 2) {
                    tv_status.visible()
                    tv_status.text = "已领取${bean.receiveCount}/${bean.totalCount}个"
                } else {
                    tv_status.gone()
                    tv_status.text = ""
                }
                when (bean.packetType) {
                    1, 2 -> {
                        if (bean.receiveStatus) {
                            showReceiverAmount(bean.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(bean.groupReceiveInfo?.groupReceiveDetail.orEmpty())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        tv_status.text = "该红包已过期，1个红包共${amount}元"

                    }
                }
            }
        }
    }


    /**
     * Both amounts are formatted up front for the status text. For example, type 1 with
     * receiveCount 2 and totalCount 5 produces 已领取2/5个,共<received>/<total>元. The sender may also
     * have received a share, so selfAmount is shown whenever receiveStatus is true.
     */
    private fun showSenderGroupDetail(bean: BeanGroupRedDetail) {
        val amount = RedUtils.getRealAmountByTwo(bean.amount.toInt())
        val receiveAmount = RedUtils.getRealAmountByTwo(bean.receiveAmount.toInt())
        when (bean.toRedStatus()) {
            1 -> {
                when (bean.packetType) {
                    1, 2 -> {
                        tv_status.text = "已领取${bean.receiveCount}/${bean.totalCount}个,共$receiveAmount/${amount}元"
                        // In status 1, tv_tip stays visible only while nobody has received yet.
                        if (bean.receiveCount > 0) {
                            tv_tip.gone()
                        } else {
                            tv_tip.visible()
                        }
                        if (bean.receiveStatus) {
                            showReceiverAmount(bean.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(bean.groupReceiveInfo?.groupReceiveDetail.orEmpty())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        // Types other than 1 and 2 are treated as a single-recipient packet that
                        // is still waiting to be received.
                        tv_status.text = "1个红包共${amount}元,等待对方领取"
                        tv_tip.visible()
                    }
                }
            }
            2 -> {
                tv_tip.gone()
                when (bean.packetType) {
                    1, 2 -> {
                        tv_status.text = "已领取${bean.receiveCount}/${bean.totalCount}个,共$receiveAmount/${amount}元"
                        if (bean.receiveStatus) {
                            showReceiverAmount(bean.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(bean.groupReceiveInfo?.groupReceiveDetail.orEmpty())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        tv_status.text = "1个红包共${amount}元"
                        mDatas.clear()
                        mDatas.add(GroupReceiveDetail(bean.receiverId, bean.receiver, bean.receiverHeadImage, bean.upTime, bean.amount, false))
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                }
            }
            3 -> {
                // In status 3, tv_tip is shown again for every type.
                tv_tip.visible()
                when (bean.packetType) {
                    1, 2 -> {
                        tv_status.text = "该红包已过期,已领取${bean.receiveCount}/${bean.totalCount}个,共$receiveAmount/${amount}元"
                        if (bean.receiveStatus) {
                            showReceiverAmount(bean.selfAmount)
                        }
                        mDatas.clear()
                        mDatas.addAll(bean.groupReceiveInfo?.groupReceiveDetail.orEmpty())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        tv_status.text = "该红包已过期，1个红包共${amount}元"
                    }
                }
            }
        }

    }

    /**
     * An amount of 0 returns before anything changes, so tv_amount and its tip keep their layout
     * state. reset runs first so a repeated call starts from empty text. The currency sign and the
     * amount are then added at sizes 24 and 40 in the same colour, and display applies them.
     */
    private fun showReceiverAmount(amount: Long) {
        if (amount == 0L) return
        val realAmount = RedUtils.getRealAmountByTwo(amount)
        tv_amount.reset()
        tv_amount.setAutoBabushaText("¥", 24, R.color.green_e3bb5d)
        tv_amount.setAutoBabushaText(realAmount, 40, R.color.green_e3bb5d)
        tv_amount.display()
        tv_amount.visible()
        tv_amount_tip.visible()
    }

    override fun initViewClick() {
        // Opens the record screen with extraData 1. The button is hidden in initUI when
        // recordEntry is false.
        cusActionBar.more.setOnClickListener {
            startActivity<NewWalletRedDetailActivity>("extraData" to 1)
        }
    }

    companion object {
        /**
         * Puts the order number, type and recordEntry under the extraId, extraType and extraStatus
         * keys, with recordEntry defaulting to true. The caller's activity then switches with a
         * fade in and fade out.
         */
        fun go(context: Activity, orderNo: String, packageType: Int, recordEntry: Boolean = true) {
            context.startActivity<RedCoinInfoActivity>("extraId" to orderNo, "extraType" to packageType, "extraStatus" to recordEntry)
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
