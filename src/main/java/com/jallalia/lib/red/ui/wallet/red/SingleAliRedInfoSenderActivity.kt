/*
 * Shows the sender's view of a one-to-one red packet detail, built entirely from an AliRedInfo
 * passed in the launching Intent, with no network call. go starts the screen with that object as
 * an extra. initUI reads it back, fills the header through setRedInfo, and only then attaches a
 * list adapter over mDatas. The list holds at most one receiver row, added only when status is 2;
 * other statuses show just a status line.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.app.Activity
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.AliRedInfo
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.BabushkaText

import kotlinx.android.synthetic.main.activity_single_red_info_sender.*

import org.jetbrains.anko.internals.AnkoInternals

/**
 * 单聊一个人的支付宝红包详情（发送方）
 */
class SingleAliRedInfoSenderActivity : BaseActivity() {

    private lateinit var loadViewHelper: LoadViewHelper
    private lateinit var red: AliRedInfo
    /**
     * Backing list shared with the adapter; setRedInfo fills it before the adapter is created, so
     * the adapter sees the row when it is first attached.
     */
    private val mDatas = mutableListOf<AliRedInfo.ReceiverInfo>()

    override fun getContentViewId(): Int {
        return R.layout.activity_single_red_info_sender
    }

    override fun initEventAndData() {

    }

    override fun initUI() {
        // The cast throws if the extra is missing or is not an AliRedInfo; setRedInfo must run
        // after red is assigned because it reads this field as well as its argument.
        red = intent.getExtraValue() as AliRedInfo
        setRedInfo(red)
        rv_number.layoutManager = LinearLayoutManager(mActivity)
        rv_number.adapter = object : CommonAdapter<AliRedInfo.ReceiverInfo>(mActivity, R.layout.item_coins_red_member, mDatas) {
            override fun convert(holder: ViewHolder, t: AliRedInfo.ReceiverInfo, position: Int) {
                val shadowImage: ImageView = holder.getView(R.id.shadowWrapper)
                val btvName: BabushkaText = holder.getView(R.id.btv_name)
                ImageLoader.loadAvatar(t.userIcon, shadowImage)
                btvName.reset()
                btvName.setAutoBabushaText(t.nickName + "\n", 16, R.color.gray_23242B)
                btvName.setAutoBabushaText(t.receiveTime, 12, R.color.gray_9da4b3)
                btvName.display()
                // amount was already replaced with the formatted total in setRedInfo, so it is
                // printed as is, followed by the currency unit.
                holder.setText(R.id.tv_price, "${t.amount}${getString(R.string.red_rmb_unit)}")
                // Hides the divider under the last row; with at most one row, it is always hidden.
                holder.setVisible(R.id.line, position != mDatas.lastIndex)
            }
        }
        loadViewHelper = LoadViewHelper(rv_number)
    }

    override fun initViewClick() {
        cusActionBar.more.setOnClickListener { AliRedDescActivity.go() }
    }

    private fun setRedInfo(it: AliRedInfo) {
        val headUrl = red.senderInfo.userIcon
        ImageLoader.loadAvatar(headUrl, iv_head)
        tv_name.text = red.senderInfo.nickName
        tv_red_title.text = red.remark
        val status = it.status
        // Formatted once and reused for both the status text and the receiver row.
        val allAmount = RedUtils.getRealAmountByTwo(it.amount)
        if (status == 2) {
            tv_status.text = getString(R.string.red_red_expired_count_total, "1", allAmount)
            mDatas.clear()
            // The receiver object is changed in place so that its row shows the packet's whole
            // formatted amount and the packet's receive time.
            mDatas.add(it.receiverInfo.apply {
                amount = allAmount
                receiveTime = it.receiveTime
            })
            tv_tip.text = ""
            // When called from initUI the adapter is not set yet, so this does nothing; the row is
            // picked up when the adapter is attached right after.
            rv_number.adapter?.notifyDataSetChanged()
        } else if (status == 3) {//过期
            tv_status.text = "${getString(R.string.red_red_expired_count_total, "1", allAmount)}, ${getString(R.string.red_red_expired)}"
        } else {
            tv_status.text = getString(R.string.red_one_red_wait_him_open, allAmount)
        }
    }

    companion object {
        fun go(context: Activity, red: AliRedInfo) {
            // Passes the packet under the key "extraValue", which initUI casts back to AliRedInfo,
            // then swaps in a fade transition.
            AnkoInternals.internalStartActivity(context, SingleAliRedInfoSenderActivity::class.java, arrayOf("extraValue" to red))
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
