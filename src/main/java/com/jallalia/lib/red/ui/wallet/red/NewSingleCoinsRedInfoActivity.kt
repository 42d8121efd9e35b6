/*
 * Shows the detail screen of one red packet: the packet's title, its sender, its status text, the
 * amount the current user received and a list of who received it. The companion go() starts the
 * screen. initUI reads the extras and wires the list, and initEventAndData then loads the detail
 * through RedSocketApi, choosing the single or the group request by package type. Both requests
 * feed an overloaded setRedInfo, which splits on whether the current user is the sender and then
 * on status and packetType. The list is backed by mDatas, which the detail branches replace
 * wholesale and showMoreData appends to page by page, using nextId as the cursor.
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
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanGroupRedDetail
import com.jallalia.lib.red.bean.BeanSingleRedDetail
import com.jallalia.lib.red.bean.GroupReceiveDetail
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_single_red_info.*
import org.jetbrains.anko.startActivity

/**
 * 红包详情
 * */
class NewSingleCoinsRedInfoActivity : BaseActivity() {
    companion object {
        /**
         * 进入单领取红包界面
         * @param orderNo 领取红包唯一ID
         * @param recordEntry 是否能进入到流水记录界面
         * */
        fun go(context: Activity, orderNo: String, packageType: Int, recordEntry: Boolean = true) {
            // The three extras carry the order number, the package type and the record-entry flag,
            // which initUI casts back. Starting this activity any other way must supply an extra
            // of each type.
            context.startActivity<NewSingleCoinsRedInfoActivity>(
                    "extraId" to orderNo,
                    "extraType" to packageType,
                    "extraStatus" to recordEntry
            )
            // Replaces the default activity transition with a fade for this launch only.
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    private lateinit var loadViewHelper: LoadViewHelper

    /**
     * Paging cursor for the group receive list. It is seeded from the group detail and replaced by
     * every later page, and it stays 0 when the detail has no receive info.
     */
    private var nextId: Long = 0L

    private var orderNo = ""

    /**
     * Set from the intent in initUI. It decides which detail request initEventAndData sends.
     */
    private var packageType = -1 // 红包类型

    private var mRecordEntry = true

    /**
     * Shared backing list of the adapter built in initUI. The detail branches clear and refill it,
     * and showMoreData only appends. Each change is followed by notifyDataSetChanged, because the
     * adapter is handed this same list.
     */
    private val mDatas = mutableListOf<GroupReceiveDetail>()

    override fun getContentViewId(): Int = R.layout.activity_single_red_info

    override fun initUI() {
        // Non-null casts: a missing extra, or one of another type, throws here, so the screen must
        // be started with go() or with the same extras.
        orderNo = intent.getExtraId() as String
        packageType = intent.getExtraType() as Int
        // The safe cast defaults to true, so a missing flag keeps the "more" action visible.
        mRecordEntry = (intent.getExtraStatus() as? Boolean) ?: true
        // Hiding the action bar's "more" view also removes the only path to the record screen
        // wired in initViewClick.
        if (!mRecordEntry) cusActionBar.setMoreVisibility(false)

        rv_number.layoutManager = LinearLayoutManager(mActivity)
        // Pull-to-refresh stays off for good. Load-more starts off and is turned on only when a
        // group response reports another page.
        rv_number.setPullRefreshEnabled(false)
        rv_number.setLoadingMoreEnabled(false)
        rv_number.adapter = object : CommonAdapter<GroupReceiveDetail>(mActivity, R.layout.item_coins_red_member, mDatas) {
            override fun convert(holder: ViewHolder, t: GroupReceiveDetail, position: Int) {
                val iv_red_head = holder.getView<ImageView>(R.id.shadowWrapper)
                val btv_name = holder.getView<TextView>(R.id.btv_name)
                val tv_time = holder.getView<TextView>(R.id.tv_time)
                val avatar = t.receiverHeadImage
                ImageLoader.loadAvatar(avatar, iv_red_head)
                btv_name.text = t.receiver
                // receiveTime is treated as epoch milliseconds and printed in local time.
                tv_time.text = TimeUtils.millis2String(t.receiveTime, "yyyy-MM-dd HH:mm:ss")
                // 显示金额 元为单位
                holder.setText(R.id.tv_price, RedUtils.getRealAmountByTwo(t.amount.toInt()) + getString(R.string.red_rmb_unit))
                // Marks the lucky entry. Rows that this class builds itself always pass false
                // here.
                holder.setVisible(R.id.tv_max, t.isLucky)
            }
        }
        rv_number.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onLoadMore() {
                // The only paging entry point. It fires when load-more is enabled and the user
                // reaches the footer.
                showMoreData()
            }

            override fun onRefresh() {
            }
        })
        // Custom footer whose text reflects the load-more state. onSetNoMore swaps in the "loaded
        // all" string, and onLoadingMore restores the "loading more" string.
        rv_number.setFootView(layoutInflater.inflate(R.layout.view_foot_more, rv_number, false), object : CustomFooterViewCallBack {
            override fun onLoadMoreComplete(yourFooterView: View?) {
            }

            override fun onSetNoMore(yourFooterView: View, noMore: Boolean) {
                // A false noMore leaves the footer text as it is. The loading text is set again by
                // onLoadingMore.
                if (!noMore) return
                val tv_more = yourFooterView.findViewById<TextView>(R.id.tv_more)
                tv_more.text = getString(R.string.red_load_over)
            }

            override fun onLoadingMore(yourFooterView: View?) {
                val tv_more = yourFooterView?.findViewById<TextView>(R.id.tv_more)
                tv_more?.text = getString(R.string.red_load_more)
            }
        })
        // Must be created before initEventAndData runs, which calls showLoading on it. Being
        // lateinit, it would throw if used earlier.
        loadViewHelper = LoadViewHelper(rv_number)
    }

    override fun initEventAndData() {
        loadViewHelper.showLoading()
        // Type 11 or 0 takes the single-packet request. Every other value, including the -1
        // default, takes the group request.
        if (packageType == 11 || packageType == 0) {
            RedSocketApi.moSingleRedDetailV2(orderNo)
                    .setOnFail { _, errMsg, _ ->
                        loadViewHelper.restore()
                        ToastUtil.showShort(errMsg)
                        // A failed detail request closes the screen instead of showing an empty
                        // one.
                        finish()
                    }.setOnSuss { result, msg ->
                        loadViewHelper.restore()
                        if (result != null) {
                            setRedInfo(result)
                        } else {
                            ToastUtil.showShort(msg)
                            finish()
                        }
                    }
        } else {
            RedSocketApi.moGroupRedDetailV2(orderNo)
                    .setOnFail { _, errMsg, _ ->
                        loadViewHelper.restore()
                        ToastUtil.showShort(errMsg)
                        finish()
                    }.setOnSuss { result, msg ->
                        loadViewHelper.restore()
                        if (result != null) {
                            // Seeds the cursor for showMoreData. A missing groupReceiveInfo gives
                            // 0 and leaves load-more disabled through the false default below.
                            nextId = result.groupReceiveInfo?.nextId ?: 0L
                            rv_number.setLoadingMoreEnabled(result.groupReceiveInfo?.hasNext ?: false)
                            setRedInfo(result)
                        } else {
                            ToastUtil.showShort(msg)
                            finish()
                        }
                    }
        }
    }

    private fun showMoreData() {
        // Requests the page after nextId. Both the cursor and the hasNext flag are replaced by
        // whatever this page returns.
        RedSocketApi.groupReceiveRecord(orderNo, nextId)
                .setOnFail { _, errMsg, _ ->
                    loadViewHelper.restore()
                    ToastUtil.showShort(errMsg)
                    // A failed page closes the whole screen, not just the footer.
                    finish()
                }.setOnSuss { data, msg ->
                    loadViewHelper.restore()
                    // Ends the footer's loading state before new rows are added.
                    rv_number?.loadMoreComplete()
                    if (data != null) {
                        nextId = data.nextId
                        rv_number.setLoadingMoreEnabled(data.hasNext)
                        // A null page list appends nothing, but the cursor and the hasNext flag
                        // above were already updated.
                        mDatas.addAll(data.groupReceiveDetail ?: listOf())
                        rv_number.adapter?.notifyDataSetChanged()
                    } else {
                        ToastUtil.showShort(msg)
                        finish()
                    }
                }
    }

    /**
     * Restores the load view, shows the message and closes the screen, the same sequence the
     * inline failure handlers run.
     */
    private fun setFail(s: String) {
        loadViewHelper.restore()
        ToastUtil.showShort(s)
        finish()
    }

    private fun setRedInfo(detail: BeanSingleRedDetail) {
        detail.toRedStatus()
        Mloger.d(detail.sender + " --------- " + UserInfoUtils.instance.userId)
        tv_red_title.text = detail.remark
        // packetType 2 is the only type that shows iv_luck. Every other type hides it.
        if (detail.packetType == 2) {
            iv_luck.visible()
        } else {
            iv_luck.gone()
        }
        ImageLoader.loadAvatar(detail.senderHeadImage, iv_head)
        tv_name.text = detail.sender + "发出的红包"

        // Compares the packet's senderId with the logged-in user id to pick the sender view or the
        // receiver view.
        if (detail.senderId == UserInfoUtils.instance.userId) {
            // 发送者个人红包详情
            showSenderSingleDetail(detail)
        } else {
            // 其他人来抢了或者没抢的个人红包详情
            showReceiverDetail(detail)
        }
    }

    private fun setRedInfo(detail: BeanGroupRedDetail) {
        detail.toRedStatus()
        Mloger.d(detail.sender + " --------- " + UserInfoUtils.instance.userId)
        tv_red_title.text = detail.remark
        if (detail.packetType == 2) {
            iv_luck.visible()
        } else {
            iv_luck.gone()
        }
        ImageLoader.loadAvatar(detail.senderHeadImage, iv_head)
        tv_name.text = detail.sender + "发出的红包"

        if (detail.senderId == UserInfoUtils.instance.userId) {
            // 发送者群组红包详情
            showSenderGroupDetail(detail)
        } else {
            // 其他人来抢了或者没抢的群组红包详情
            showReceiverGroupDetail(detail)
        }
    }

    private fun showReceiverDetail(detail: BeanSingleRedDetail) {
        val status = detail.toRedStatus()
        // Only status 2 changes anything here. For any other status the amount, the status text
        // and the list keep their layout defaults.
        when (status) {
            2 -> {
                // 个人红包已经抢过了
                val receiveAmount = RedUtils.getRealAmountByTwo(detail.amount)
                // Shows the user's amount above the list, then rebuilds the list as a single row
                // made from the receiver fields of the detail.
                showReceiverAmount(detail.amount)
                tv_status.text = "1个红包共${receiveAmount}元"
                mDatas.clear()
                mDatas.add(GroupReceiveDetail(
                        detail.receiverId,
                        detail.receiver,
                        detail.receiverHeadImage,
                        detail.upTime,
                        detail.amount,
                        false
                ))
                rv_number.adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun showReceiverGroupDetail(detail: BeanGroupRedDetail) {
        // Receivers never see the tip, whatever the status.
        tv_tip.gone()
        val status = detail.toRedStatus()
        when (status) {
            // Only this status branch toggles the line divider. The other statuses leave it as the
            // layout set it.
            1 -> {
                // 群组红包还没有开
                if (detail.packetType == 2) {
                    tv_status.visible()
                    tv_status.text = "已领取${detail.receiveCount}/${detail.totalCount}个"
                    line.visible()
                } else {
                    tv_status.gone()
                    tv_status.text = ""
                    line.gone()
                }
                when (detail.packetType) {
                    1, 2 -> {
                        // The user's own share is shown only if receiveStatus is true, and
                        // showReceiverAmount also skips a zero selfAmount.
                        if (detail.receiveStatus) showReceiverAmount(detail.selfAmount)
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: listOf())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                }
            }
            2 -> {
                // 群组红包已经抢了，开过的群组红包
                if (detail.packetType == 2) {
                    tv_status.visible()
                    tv_status.text = "已领取${detail.receiveCount}/${detail.totalCount}个"
                } else {
                    tv_status.gone()
                    tv_status.text = ""
                }

                when (detail.packetType) {
                    1, 2 -> {
                        if (detail.receiveStatus) showReceiverAmount(detail.selfAmount)
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: listOf())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    // packetType 3 shows no receive list from the server. A single row is built
                    // from the detail's receiver fields and its amount instead.
                    3 -> {
                        // 显示我自己
                        showReceiverAmount(detail.amount)
                        mDatas.clear()
                        mDatas.add(GroupReceiveDetail(
                                detail.receiverId,
                                detail.receiver,
                                detail.receiverHeadImage,
                                detail.upTime,
                                detail.amount,
                                false))
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                }
            }
            3 -> {
                // 已经过期的群组红包显示
                val totalAmount = RedUtils.getRealAmountByTwo(detail.amount.toInt())
                if (detail.packetType == 2) {
                    tv_status.visible()
                    tv_status.text = "已领取${detail.receiveCount}/${detail.totalCount}个"
                } else {
                    tv_status.gone()
                    tv_status.text = ""
                }
                when (detail.packetType) {
                    1, 2 -> {
                        // For types 1 and 2 an expired packet still lists the receivers already
                        // received. Unlike the non-expired branches, tv_status is hidden for type
                        // 1.
                        if (detail.receiveStatus) showReceiverAmount(detail.selfAmount)
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: listOf())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        tv_status.visible()
                        tv_status.text = "该红包已过期，1个红包共${totalAmount}元"
                    }
                }
            }
        }
    }

    private fun showSenderGroupDetail(detail: BeanGroupRedDetail) {
        // Both amounts go through RedUtils.getRealAmountByTwo so that the status text shows them
        // in the same display unit.
        val totalAmount = RedUtils.getRealAmountByTwo(detail.amount.toInt())
        val receiveAmount = RedUtils.getRealAmountByTwo(detail.receiveAmount.toInt())
        val status = detail.toRedStatus()
        when (status) {
            1 -> {
                when (detail.packetType) {
                    1, 2 -> {
                        // With receiveCount 3 and totalCount 5 this reads "已领取3/5个,共" followed by
                        // the received and total amounts and the unit.
                        tv_status.text = "已领取${detail.receiveCount}/${detail.totalCount}个,共$receiveAmount/${totalAmount}元"
                        // The tip shows only while nobody has received. With a receiveCount of 0
                        // it is visible, and from the first receipt it is gone.
                        if (detail.receiveCount > 0) {
                            tv_tip.gone()
                        } else {
                            tv_tip.visible()
                        }
                        if (detail.receiveStatus) showReceiverAmount(detail.selfAmount)
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: listOf())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        // Types other than 1 and 2 show a single-packet waiting message and do not
                        // touch the list.
                        tv_status.text = "1个红包共${totalAmount}元,等待对方领取"
                        tv_tip.visible()
                    }
                }
            }
            2 -> {
                // 群组红包已经抢了，开过的群组红包
                tv_tip.gone()
                when (detail.packetType) {
                    1, 2 -> {
                        tv_status.text = "已领取${detail.receiveCount}/${detail.totalCount}个,共$receiveAmount/${totalAmount}元"
                        if (detail.receiveStatus) showReceiverAmount(detail.selfAmount)
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: listOf())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        tv_status.text = "1个红包共${totalAmount}元"

                        mDatas.clear()
                        mDatas.add(GroupReceiveDetail(
                                detail.receiverId,
                                detail.receiver,
                                detail.receiverHeadImage,
                                detail.upTime,
                                detail.amount,
                                false))
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                }
            }
            3 -> {
                // 已经过期的群组红包显示
                tv_tip.visible()
                when (detail.packetType) {
                    1, 2 -> {
                        // Same counts as the status 1 text, prefixed with the expired notice, for
                        // example "该红包已过期,已领取2/5个,…".
                        tv_status.text = "该红包已过期,已领取${detail.receiveCount}/${detail.totalCount}个,共$receiveAmount/${totalAmount}元"
                        if (detail.receiveStatus) showReceiverAmount(detail.selfAmount)
                        mDatas.clear()
                        mDatas.addAll(detail.groupReceiveInfo?.groupReceiveDetail ?: listOf())
                        rv_number.adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        tv_status.text = "该红包已过期，1个红包共${totalAmount}元"
                    }
                }
            }
        }
    }

    private fun showSenderSingleDetail(detail: BeanSingleRedDetail) {
        val totalAmount = RedUtils.getRealAmountByTwo(detail.amount.toInt())
        val status = detail.toRedStatus()
        // The tip starts visible for every status. Only status 2 hides it.
        tv_tip.visible() // 默认显示提示
        when (status) {
            1 -> {
                tv_status.text = "1个红包共${totalAmount}元,等待对方领取"
            }
            // Status 2 is the only case that fills the list. It holds one row, with the receiver's
            // details and the full packet amount.
            2 -> {
                tv_status.text = "1个红包共${totalAmount}元"
                tv_tip.gone()

                mDatas.clear()
                mDatas.add(GroupReceiveDetail(
                        detail.receiverId,
                        detail.receiver,
                        detail.receiverHeadImage,
                        detail.upTime,
                        detail.amount,
                        false))
                rv_number.adapter?.notifyDataSetChanged()
            }
            3 -> {
                tv_status.text = "该红包已过期，1个红包共${totalAmount}元"
            }
        }
    }

    private fun showReceiverAmount(amount: Long) {
        // An amount of 0 returns before tv_amount is made visible, so the amount block and its tip
        // stay as the layout left them.
        if (amount == 0L) return
        val money = RedUtils.getRealAmountByTwo(amount)
        // Clears any earlier segments before the two new ones are appended, so repeated calls do
        // not stack text. Nothing appears until display() runs.
        tv_amount.reset()
        tv_amount.setAutoBabushaText("¥", 24, R.color.green_e3bb5d)
        tv_amount.setAutoBabushaText(money, 40, R.color.green_e3bb5d)
        tv_amount.display()
        tv_amount.visible()
        tv_amount_tip.visible()
    }

    override fun initViewClick() {
        // Opens NewWalletRedDetailActivity with extraData 1. The button is hidden in initUI when
        // the record-entry flag is false.
        cusActionBar.more.setOnClickListener {
            startActivity<NewWalletRedDetailActivity>("extraData" to 1)
        }
    }
}
