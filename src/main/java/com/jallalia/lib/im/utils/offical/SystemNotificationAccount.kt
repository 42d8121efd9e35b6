package com.jallalia.lib.im.utils.offical

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.R
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * The system-notification account: the app's announcements come to the user as its messages.
 */
object SystemNotificationAccount {
    const val officalId = 10000L

    fun getOfficalId() = officalId

    /** The account's name in the app's language. */
    fun officalName(): String = Utils.getContext().getString(R.string.im_official_system)

    /**
     * Clears the friend-request notices kept on this account; true when some were cleared. Friend
     * requests come as their own frames and this account keeps none, so there is nothing to clear.
     */
    fun clearApplyFriendMsg(): Boolean = false

    /**
     * The announcements the user has not had yet (index/newAnn) are stored as unread system
     * messages of this account.
     */
    fun getHttpNotice() {
        IMApi.getInstance().getNewAnns().subscribeRes({ code, msg, _ ->
            Mloger.e("系统通知获取失败 $code $msg")
        }) { notices ->
            if (notices.isEmpty()) return@subscribeRes
            notices.forEach {
                IMManagerExt.getInstance().messageManager.createMessage(
                    IMBeanMessage(
                        chatId = officalId,
                        contactId = officalId,
                        type = IMConversationType.System,
                        msg = JsonUtils.getJsonStr(it),
                        contentType = IMElemType.System,
                        createTime = TimeUtils.getServerMillis(),
                        sendStatus = SendStatus.sendSuss,
                        readStatus = IMConstant.MSG_READ_STATUS_UN
                    )
                )
            }
            IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(officalId, IMConversationType.System)
        }
    }
}
