/*
 * Renders the system notice for a received red packet in two forms: a plain summary, and a styled
 * BabushkaText line with a clickable packet-type label. The wording depends on whether isSelf()
 * holds and whether the payload's sender is the logged-in user. Names are looked up through group
 * remarks or friend info in getRedRecName. getSystemRed parses the JSON payload on every call for
 * six red-packet system types; it returns null otherwise or on parse failure, and callers then
 * fall back to user id 0. Tapping the type label dispatches on the system type either to a wallet
 * detail screen or to an order-number check.
 */
package com.jallalia.module.im.model.system

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.TypedValue
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class SystemRedMessage (message: IMBeanMessage) : BaseSystemMessage() {
    /**
     * Cached pixel size from R.attr.SmallTextSize; it stays 0 until the first render.
     */
    private var textSize = 0

    init {
        setMessage(message)
    }

    override fun getSummary(): String {
        val systemRed = getSystemRed()
        Mloger.d("getSummary - " + getSystemInfo().sysType)
        if (isSelf()) {
            // The own-packet text is used when the parsed sender equals the logged-in user id; a
            // null payload compares as unequal and falls to the other branch.
            return if (systemRed?.getSenderId() == UserInfoUtils.getInstance().userId) {
                Utils.getContext().getString(R.string.im_sys_msg_received_your_owner_red)
            } else {
                // JxRed messages use a hardcoded Chinese template around the sender name instead
                // of the string resource; a missing payload looks up user id 0.
                if (isMoRed())
                    "你领取了" + getRedRecName(systemRed?.senderId ?: 0) + "的红包"
                else
                    Utils.getContext().getString(R.string.im_sys_msg_received_someone_red, getRedRecName(systemRed?.senderId?: 0))
            }
        } else {
            // In this branch the name comes from the message's contactId rather than the payload's
            // sender.
            return if (isMoRed())
                getRedRecName(getMessage()?.contactId ?: 0) + "领取了你的红包"
            else
                Utils.getContext().getString(R.string.im_sys_someone_receive_your_red, getRedRecName(getMessage()?.contactId?: 0))
        }
    }

    override fun showMessageText(text: BabushkaText, context: Context) {
        if (textSize == 0) {
            val typedValue = TypedValue()
            val attrs = intArrayOf(R.attr.SmallTextSize)
            val typedArray: TypedArray = context.obtainStyledAttributes(typedValue.data, attrs)
            // Falls back to 14 px if the attribute gives no dimension; the TypedArray is recycled
            // right after.
            textSize = typedArray.getDimensionPixelSize(0, 14)
            typedArray.recycle()
        }
        val systemRed = getSystemRed()
        text.reset()
        text.setIconRes(R.drawable.red_sys_tip)
        if (isSelf()) {
            text.setAutoBabushaText(
                if (systemRed?.senderId == UserInfoUtils.getInstance().userId) {
                    context.getString(R.string.im_you_receive_you_self)
                } else {
                    context
                        .getString(R.string.im_you_receive_whose, getRedRecName(systemRed?.senderId ?: 0))
                }, textSize, R.color.color_B3, false
            )
        } else {
            // The name goes through the clickable overload with a transparent background and an
            // empty handler, so tapping it does nothing.
            text.setAutoBabushaText(
                "" + getRedRecName(getMessage()?.contactId ?: 0),
                textSize,
                R.color.color_B3,
                R.color.transparent,
                false
            ) {
            }
            text.setAutoBabushaText(
                context.getString(R.string.im_receive_your),
                textSize,
                R.color.color_B3,
                false
            )
        }

        // The packet-type label is the only span with an action; systemRed is captured here, so a
        // tap uses the payload parsed during this render.
        text.setAutoBabushaText(
            "" + getRedTypeName(),
            textSize,
            R.color.red_fb5858,
            R.color.transparent,
            false
        ) {
            when (getSystemInfo().sysType) {
                IMSystemType.YunRed -> {
                    // Uses the Activity that hosts the view when one is found, else the view's own
                    // context.
                    val activity: Activity? = Utils.getActivityFromView(text)
                    goYunRedInfo(activity ?: text.getContext(), systemRed?.orderNo)
                }

                IMSystemType.PacketRed -> {
                    val activity: Activity? = Utils.getActivityFromView(text)
                    goPacketRedInfo(activity ?: text.getContext(), systemRed?.orderNo, systemRed?.packetType)
                }

                IMSystemType.PacketRedNew -> {
                    val topActivity = ActivityUtils.getTopActivity()
                    // PacketRedNew and JxRed open the wallet detail on the top activity only when
                    // both it and the parsed payload exist; otherwise the tap is ignored.
                    if(topActivity != null && systemRed != null){
                        WalletClientV2.getInstance().openRedCoinDetail(
                            topActivity,
                            systemRed.orderNo,
                            systemRed.packetType
                        )
                    }
                }

                IMSystemType.JxRed -> {
                    val topActivity = ActivityUtils.getTopActivity()
                    if(topActivity != null && systemRed != null){
                        WalletClientV2.getInstance().openRedCoinDetail(
                            topActivity,
                            systemRed.orderNo,
                            systemRed.packetType
                        )
                    }
                }

                else -> {}
            }
        }
        text.display()
    }

    fun getSystemRed(): SystemMsg.SystemRedCoin? {
        val systemInfo: SystemMsg.systemInfo = getSystemInfo()
        // Accepts NewRed, YunRed, PacketRed, PacketRedNew, JxRed and AliPayRed; any other type
        // returns null without parsing.
        return if (systemInfo.sysType == IMSystemType.NewRed || systemInfo.sysType == IMSystemType.YunRed
            || systemInfo.sysType == IMSystemType.PacketRed
            || systemInfo.sysType == IMSystemType.PacketRedNew
            || systemInfo.sysType == IMSystemType.JxRed
            || systemInfo.sysType == IMSystemType.AliPayRed
        ) {
            var systemRedCoin: SystemMsg.SystemRedCoin? = null
            if (!TextUtils.isEmpty(systemInfo.sysMsg)) {
                try {
                    // Malformed JSON is printed and swallowed, so callers see null, just as they
                    // do for an empty sysMsg.
                    systemRedCoin = JsonUtils.defaultGson.fromJson(systemInfo.sysMsg,
                        SystemMsg.SystemRedCoin::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            systemRedCoin
        } else {
            null
        }
    }

    private fun getRedRecName(userId: Long): String {
        // Group chats use the member remark for this chat id; one-to-one chats use the contact's
        // friend name, or an empty string when the contact is unknown.
        if (getType() == IMConversationType.Group) {
            return IMGroupManager.getInstance().getGroupMemberRemark(getChatId(), userId)
        } else {
            val imBeanFriend = IMFriendsManager.getInstance().getContactInfo(userId)
            return imBeanFriend?.getFriendName() ?: ""
        }
    }

    fun getRedTypeName(): String {
        var tempName = ""
        // NewRed and AliPayRed map to the same label, and PacketRed and PacketRedNew share
        // another; any type not listed returns the empty string.
        if (getSystemInfo().sysType == IMSystemType.NewRed) {
            tempName = "支付宝红包"
        } else if (getSystemInfo().sysType == IMSystemType.YunRed) {
            tempName = "云红包"
        } else if (getSystemInfo().sysType == IMSystemType.PacketRed || getSystemInfo().sysType == IMSystemType.PacketRedNew) {
            tempName = "普通红包"
        } else if (getSystemInfo().sysType == IMSystemType.JxRed){
            tempName = "红包"
        }else if (getSystemInfo().sysType == IMSystemType.AliPayRed) {
            tempName = "支付宝红包"
        }
        return tempName
    }

    private fun goYunRedInfo(context: Context, orderNo: String?) {
        // A null or empty order number shows the red-exception toast and stops.
        if (orderNo.isNullOrEmpty()) {
            val errorMsg = context.getString(R.string.im_red_exception)
            ToastUtil.showShort(errorMsg)
            return
        }
    }

    private fun goPacketRedInfo(context: Context, orderNo: String?, packetType: Int?) {
        // Same order-number guard as goYunRedInfo; the packet type plays no part in the check.
        if (orderNo.isNullOrEmpty()) {
            val errorMsg = context.getString(R.string.im_red_exception)
            ToastUtil.showShort(errorMsg)
            return
        }
        if (getType() == IMConversationType.Group) {
        }
    }

    private fun goPacketRedInfoNew(context: Context, orderNo: String?, packetType: Int?, isMoRed: Boolean = false) {
        if (orderNo.isNullOrEmpty()) {
            val errorMsg = context.getString(R.string.im_red_exception)
            ToastUtil.showShort(errorMsg)
            return
        }
    }

    fun isMoRed(): Boolean {
        // True only for JxRed; getSummary uses it to pick the hardcoded wording.
        return getSystemInfo().sysType == IMSystemType.JxRed
    }

    fun isAliMoRed(): Boolean {
        // True only for AliPayRed, which getRedTypeName labels the same as NewRed.
        return getSystemInfo().sysType == IMSystemType.AliPayRed
    }
}
