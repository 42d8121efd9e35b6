/*
 * Loads and shows the detail of one coin red packet, for either its sender or its receiver,
 * identified by an order number passed as an Intent extra. initUI reads the id, sets the amount
 * typeface and attaches a list adapter over mDatas. initEventAndData then requests the detail from
 * RedSocketApi while a loading view covers the list. On success, setRedInfo fills the header,
 * amount and status and, for a received packet, a single receiver row. A null result or a failure
 * shows a toast and closes the screen, and both callbacks return early once the activity is
 * finishing.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.app.Activity
import android.graphics.Typeface

import androidx.recyclerview.widget.LinearLayoutManager

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanGroupCoinsRedInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.BabushkaText
import android.widget.ImageView

import kotlinx.android.synthetic.main.activity_single_red_info.*

import org.jetbrains.anko.internals.AnkoInternals

/**
 * 币的红包详情（单聊和群聊单独的一个）
 */
class SingleCoinsRedInfoActivity : BaseActivity() {

    /**
     * Created in initUI; initEventAndData calls showLoading on it, so initUI has to run first or
     * the lateinit access throws.
     */
    private lateinit var loadViewHelper: LoadViewHelper
    /**
     * Kept as a string and converted with toLong for the request, which throws if it is not
     * numeric.
     */
    private lateinit var orderNo: String
    private val mDatas = mutableListOf<BeanGroupCoinsRedInfo.Receiver>()


    override fun initEventAndData() {
        loadViewHelper.showLoading()
        RedSocketApi.getPackeRedDetail(orderNo.toLong(), 11).setOnSuss { red: BeanGroupCoinsRedInfo?, msg: String ->
            if (isFinishing) return@setOnSuss
            loadViewHelper.restore()
            if (red != null) {
                setRedInfo(red)
            } else {
                // A successful call with no body is handled like a network error.
                setFail(HttpCons.ERROR_NET)
            }
        }.setOnFail { _, errMsg: String, _ ->
            if (isFinishing) return@setOnFail
            setFail(errMsg)
        }
    }

    /**
     * Each error path restores the view, shows the message and ends the activity.
     */
    private fun setFail(s: String) {
        loadViewHelper.restore()
        ToastUtil.showShort(s)
        finish()
    }

    private fun setRedInfo(it: BeanGroupCoinsRedInfo) {
        var isSender = false
        // Compares the packet's senderId with the logged-in user's id to decide whose avatar and
        // name head the page and which tip is shown.
        if (it.senderId == UserInfoUtils.getInstance().userId) {//自己的
            isSender = true
            tv_tip.text = getString(R.string.red_unopen_one_day_back)
            val senderInfo = UserInfoUtils.getInstance().userInfo
            ImageLoader.loadAvatar(senderInfo?.userIcon, iv_head)
            tv_name.text = senderInfo?.nickname
        } else {
            tv_tip.text = getString(R.string.red_money_save_you_wallet)
            // For a receiver, the sender comes from the wallet contact list; an unknown contact
            // leaves the avatar and name null.
            val senderInfo = WalletClient.getInstance().getContactInfo(it.senderId)
            ImageLoader.loadAvatar(senderInfo?.icon, iv_head)
            tv_name.text = senderInfo?.nickName
        }
        tv_amount.reset()
        // The amount goes in large type, followed by the unit in small type, both in the same
        // colour; reset first clears text from any earlier call.
        tv_amount.setAutoBabushaText(RedUtils.getRealAmountByTwo(it.amount), 40, R.color.yellow_ffefa8)
        tv_amount.setAutoBabushaText(" ${getString(R.string.red_rmb_unit)}", 14, R.color.yellow_ffefa8)
        tv_amount.display()
        tv_red_title.text = it.title
        // Only statuses 1 and 2 have their own texts; any other value falls through to the expired
        // text.
        if (it.status == 1) {//待领取
            tv_status.text = getString(R.string.red_one_red_wait_him_open, RedUtils.getRealAmountByTwo(it.amount))
        } else if (it.status == 2) { //已领取
            tv_status.text = getString(R.string.red_one_red_total_with, RedUtils.getRealAmountByTwo(it.amount))
            mDatas.clear()
            if (it.receivers.isNotEmpty()) {
                // Only the first receiver is shown; its name and icon are looked up from contacts
                // and default to empty strings.
                it.receivers[0].let { receiver ->
                    val userInfo = WalletClient.getInstance().getContactInfo(receiver.receiverId)
                    receiver.receiverName = userInfo?.nickName ?: ""
                    receiver.receiveIcon = userInfo?.icon ?: ""
                    mDatas.add(receiver)
                }
                // The sender's tip is cleared only when the packet actually has a receiver.
                if (isSender) {
                    tv_tip.text = ""
                }
            }
            // The adapter already exists at this point, so this redraws the list with the new row.
            rv_number.adapter?.notifyDataSetChanged()
        } else {
            tv_status.text = getString(R.string.red_red_expired) + getString(R.string.red_red_expired_count_total, "1", RedUtils.getRealAmountByTwo(it.amount))
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_single_red_info
    }

    override fun initUI() {
        orderNo = intent.getExtraId() as String
        // createFromAsset throws if the font file is missing from assets.
        val typeface = Typeface.createFromAsset(assets, "BEBAS___.TTF")
        tv_amount.typeface = typeface
        rv_number.layoutManager = LinearLayoutManager(mActivity)
        rv_number.adapter = object : CommonAdapter<BeanGroupCoinsRedInfo.Receiver>(mActivity, R.layout.item_coins_red_member, mDatas) {
            override fun convert(holder: ViewHolder, t: BeanGroupCoinsRedInfo.Receiver, position: Int) {
                val shadowImage: ImageView = holder.getView(R.id.shadowWrapper)
                val btvName: BabushkaText = holder.getView(R.id.btv_name)
                ImageLoader.loadAvatar(t.receiveIcon, shadowImage)
                btvName.reset()
                btvName.setAutoBabushaText(t.receiverName + "\n", 16, R.color.gray_23242B)
                btvName.setAutoBabushaText(t.receiveTime, 12, R.color.gray_9da4b3)
                btvName.display()
                // Unlike the sender screen, receiver amounts are formatted here at bind time from
                // the raw value.
                holder.setText(R.id.tv_price, "${RedUtils.getRealAmountByTwo(t.amount)}${getString(R.string.red_rmb_unit)}")
                holder.setVisible(R.id.line, position != mDatas.lastIndex)
            }
        }
        loadViewHelper = LoadViewHelper(rv_number)
    }

    override fun initViewClick() {
        cusActionBar.more.setOnClickListener {
            // Opens WalletRedDetailActivity with no extras.
            AnkoInternals.internalStartActivity(this, WalletRedDetailActivity::class.java, arrayOf<Pair<String, Any?>>())//红包流水
        }
    }

    companion object {
        fun go(context: Activity, redId: String) {
            // Passes the order id under "extraId", which initUI casts back to String, then applies
            // a fade transition.
            AnkoInternals.internalStartActivity(context, SingleCoinsRedInfoActivity::class.java, arrayOf("extraId" to redId))
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
