/*
 * Shows a red-packet chat message: the packet is decoded from the JSON in message.msg, drawn into
 * the bubble according to conversation type and packet status, and opened through a wallet client
 * when tapped. showMessage must run before a tap, because it stores the context that openRed casts
 * to an Activity. openRed passes this object as the PacketRedStatusBack, so the wallet client's
 * suss result comes back here. If that result matches this packet, the new status is written into
 * the message JSON, saved to the database and announced with a refresh event.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgAliPayRed
import com.jallalia.im.basic.bean.MsgRedPacket
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class RedCoinsMessageNew : BaseMessage, PacketRedStatusBack {
    /**
     * Null until showMessage stores it; openRed relies on it being set.
     */
    private var context: Context? = null

    override fun getSummaryFull(): String {
        return Utils.getContext().getString(R.string.im_summary_red)
    }
    override fun getSummary(): String {
        // If msg is empty or fails to parse, the summary is just the label, with no remark
        // appended.
        return Utils.getContext().getString(R.string.im_summary_red)+(getWalletRed()?.remark ?: "")
    }

    /**
     * Wraps an existing message; all packet data is read lazily from its msg JSON.
     */
    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Builds a locally sent packet: msg holds a serialized MsgAliPayRed, the sender is the current
     * user (0 if unknown) and the time comes from the server clock; message is assigned first, so
     * the ?. calls always run.
     */
    constructor(title: String, no: String, type: Int?=null, amount: Int?=null) {
        message = IMBeanMessage()
        message?.let {
            it.msg = JsonUtils.getJsonStr(MsgAliPayRed(no, title, 0,type,amount))
        }
        message?.contentType = IMElemType.CoinsRedNew
        message?.contactId = UserInfoUtils.getInstance().userId ?: 0L
        message?.isSelf = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    /**
     * If the group member is cached, the title is set at once. Otherwise a main-thread coroutine
     * awaits the member remark and sets the title later.
     */
    private fun getRedRecName(contactId: Long,tv_title: TextView): String? {
        var findMemberInfo= IMGroupManager.getInstance().getGroupMemberInfo(chatId, contactId)
        if (findMemberInfo!=null){
            tv_title.text = "给${findMemberInfo.friendOrGroupName}的红包"
        }else{
            mLaunchJob(mMain) {
                var findMemberInfo2 =
                    IMGroupManager.getInstance()
                        .getGroupMemberRemark2(chatId, contactId)
                        .await()
                tv_title.text = "给${findMemberInfo2?.friendOrGroupName}的红包"
            }
        }
        return IMGroupManager.getInstance().getGroupMemberRemark(chatId, contactId)
    }

    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
    this.context = context
        // A fresh view is inflated and added on every bind, with a null root, so it has no layout
        // params yet.
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_red, null)
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val iv_icon = view.findViewById<ImageView>(R.id.iv_icon)
        val tv_status = view.findViewById<TextView>(R.id.tv_status)
        val tv_type = view.findViewById<TextView>(R.id.tv_type)
        val tv_amount = view.findViewById<TextView>(R.id.tv_amount)
        // With no parseable packet the view is added unstyled, and a tap reaches openRed with
        // null, which does nothing.
        val walletRed = getWalletRed()
        walletRed?.let { red ->
            view.setAlpha(1f);
            var bgRes = R.drawable.layer_red_bg_controlled
            var bgHasRes =R.drawable.layer_red_has_bg_controlled
            tv_amount.gone()
            // For groupPacketType 3 the title names the receiver; every other type uses the remark
            // as the title.
            if (red.groupPacketType==3){
                getRedRecName(red.receiverId, tv_title)
            }else{
            tv_title.text = red.remark
            }


            // Only Group gets the group rules; Single and any other type fall to the else branch.
            when (message?.type ?: null) {
                IMConversationType.Group -> {
                    // Unclaimed needs status 1 and no receipt by this user; e.g. status 1 with
                    // receiverStatus true goes to the else branch and shows the received label
                    // with a dimmed open icon.
                    if (red.status==1&& !red.receiverStatus){ //未领取
                        iv_icon.setImageResource(R.drawable.icon_msg_red)
                        iv_icon.setAlpha( 1f)
                        if (red.groupPacketType==3){
                            tv_title.textSize =  12f
                            tv_status.textSize =  14f
                            tv_status.visible()
                            tv_status.text = red.remark
                        }else{
                            tv_title.textSize =  14f
                            tv_status.textSize =  12f
                            tv_status.gone()
                        }
                        bubbleView.setBackgroundResource(bgRes)
                    }else{
                        if (red.groupPacketType==3){
                            tv_title.textSize =  12f
                            tv_status.textSize =  12f
                        }else{
                            tv_title.textSize =  14f
                            tv_status.textSize =  12f
                        }
                        // Status 2 reads as received for type 3 and as fully taken for others; any
                        // status outside 1..3 gives empty text.
                        tv_status.text = when (red.status) {
                            1 ->  "已领取"
                            2 -> {
                                if (red.groupPacketType!=3){
                                    "已被领完"
                                }else{
                                    "已领取"
                                }

                            }
                            3 -> "已过期"
                            else -> ""
                        }
                        // Only an expired packet keeps the closed icon; every other settled state
                        // shows it opened.
                        if (red.status == 3) {
                            iv_icon.setImageResource(R.drawable.icon_msg_red)
                        } else {
                            iv_icon.setImageResource(R.drawable.icon_msg_red_open)
                        }
                        iv_icon.setAlpha( 0.5f)
                        tv_status.visible()
                        bubbleView.setBackgroundResource(bgHasRes)
                    }

                }
                else -> {
                    // In single chat, status 1 counts as unclaimed whatever receiverStatus holds.
                    if (red.status==1) { //单聊 未领取
                        iv_icon.setImageResource(R.drawable.icon_msg_red)
                        iv_icon.setAlpha( 1f)
                        tv_status.gone()
                        bubbleView.setBackgroundResource(bgRes)
                    }else{
                        when(red.status) {
                            2 -> {
                                iv_icon.setImageResource(R.drawable.icon_msg_red_open)
                                // The sender sees the "has been received" wording and the receiver
                                // sees "received".
                                tv_status.text = if (message?.isSelf == true) "已被领取" else "已领取"
                            }
                            3 -> {
                                iv_icon.setImageResource(R.drawable.icon_msg_red)
                                tv_status.text = "已过期"
                            }
                            else -> {}
                        }
                        // Unknown statuses keep the layout's icon and text but are still dimmed
                        // and shown as settled.
                        iv_icon.setAlpha( 0.5f)
                        tv_status.visible()
                        bubbleView.setBackgroundResource(bgHasRes)
                    }
                }
            }

        }

        bubbleView.addView(view)
        // The listener captures the packet parsed during this bind, not a value re-read at tap
        // time.
        bubbleView.setOnClickListener {
            openRed(walletRed)
        }
        // Sizing comes after addView, because addView gives the inflated view default layout
        // params; before that its layoutParams would be null. The size is 235 x 104 dp.
        view.layoutParams.width = DensityUtil.dp2px(context, 235)
        view.layoutParams.height = DensityUtil.dp2px(context, 104)
        initTimerClear(holder)
    }

    private fun openRed(red: MsgRedPacket?) {
        Mloger.d("与民同语红包： openRed $red")
        // A missing packet makes the tap a no-op.
        if (red == null) return

        // Hides the soft keyboard on whatever activity is on top before the wallet UI opens.
        ActivityUtils.getTopActivity()?.let {
            KeyBoardUtils.hideSoftInput(it)
        }
        // Only Single uses the single-chat open flow (a mo wallet packet the mo wallet's); every
        // other type goes through the group flow. All need the context from showMessage to be an
        // Activity.
        if (type == IMConversationType.Single && isMoRed()) {
            // A mo wallet packet (JxWalletRed) opens through the mo wallet.
            WalletClient.instance.openMoRed(context as Activity, red.orderNo, red.status, red.remark, message?.contactId!!, this, true)
        } else if (type == IMConversationType.Single) {
            WalletClientV2.getInstance().openSingleRedCoin(
                context as Activity,
                red.orderNo,
                red.status,
                message?.contactId!!,
                this
            )
        } else {
            // The group flow also gets receiverStatus and chatId, which the single flows do not
            // receive.
            WalletClientV2.getInstance().openGroupRedCoin(
                context as Activity,
                red.orderNo,
                red.status,
                red.remark,
                message?.contactId!!,
                red.receiverStatus,chatId,
                this
                )
        }


    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
       // Always returns false.
       return  false
    }

    /**
     * Called by the wallet client that openRed handed this object to.
     */
    override fun suss(d: BeanRedStatusInfo, sendReceiverMsg: Boolean) {
        makeRedCallBack(d, sendReceiverMsg)
    }
    private fun makeRedCallBack(d: BeanRedStatusInfo, sendReceiverMsg: Boolean) {
        Mloger.d("makeRedCallBack：$d sendReceiverMsg:$sendReceiverMsg")
        var red = getWalletRed()
        Mloger.d("makeRedCallBack red：$red")
        // A result for another packet number is passed to ChatInfoUtils.makeRedReceiveMsg; this
        // message is left unchanged.
        if (d.redNo != red?.orderNo) {
            ChatInfoUtils.makeRedReceiveMsg(d)
            return
        }

        red.apply {
            // Statuses 1, 2 and 3 each copy the status and hadGrabRp and then persist. Any other
            // status leaves both the packet and the database untouched.
            when (d.status) {
                1 -> {
                    red.status = 1
                    red.receiverStatus = d.hadGrabRp
                    sendRedNor(red)
                }
                2 -> {
                    red.status = 2
                    red.receiverStatus = d.hadGrabRp
                    sendRedNor(red)
                }
                3 -> {
                    red.status = d.status
                    red.receiverStatus = d.hadGrabRp
                    sendRedNor(red)
                }
            }
        }

        // The receipt update runs only when this user grabbed the packet and the caller asked for
        // it, after the local status is saved.
        if (d.hadGrabRp && sendReceiverMsg) {
            ChatInfoUtils.updateAliPayRedHas(message!!,d)
        }
    }
    private fun sendRedNor(red: MsgRedPacket) {
        Mloger.d("sendRedNor:$red")
        // Re-serializing is what makes the changes take effect, because getWalletRed returns a
        // separate parsed copy each time.
        message?.let {
            it.msg = JsonUtils.getJsonStr(red)
        }
        // Needs a message that already has a dbId; the save must come before the refresh event so
        // listeners see the saved msg.
        IMManagerExt.getInstance().messageManager.updateMessageInfo(
            message?.dbId!!,
            msg = message?.msg
        )
        EventBusUtils.post(EventChatRefreshData(message))

    }

    /**
     * Parses on every call: null or empty msg gives null, and a parse failure logs the stack trace
     * and gives null.
     */
    private fun getWalletRed(): MsgRedPacket? {
        val msg = message?.msg
        return if (TextUtils.isEmpty(msg)) null else
            try {
                JsonUtils.defaultGson.fromJson(msg, MsgRedPacket::class.java)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                null
            }
    }
    private fun isMoRed(): Boolean {
        // True only for JxWalletRed; the local constructor sets CoinsRedNew, so packets built here
        // never take the mo path.
        return message?.contentType == IMElemType.JxWalletRed
    }



}
