package com.jallalia.lib.im.utils.offical

import com.jallalia.im.basic.bean.BeanTaokouling
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

/**
 * The save-money account: its greeting comes to the user as its message.
 */
object SaveMoneyAccount {
    const val officalId = 10003L

    fun getOfficalId() = officalId

    /**
     * Whether the shop item a taokouling names pays the user a rebate (a commission above 0).
     */
    fun checkTaokoulingHasSale(bean: BeanTaokouling): Boolean = (bean.itemInfo?.qhFinalCommission ?: 0.0) > 0

    /**
     * The account's greeting the user has not had yet (/app/greet) is stored as an unread message
     * of this account.
     */
    fun getOfflineTextMsg() {
        IMApi.getInstance().saveMoneyGreet().subscribeRes({ code, msg, _ ->
            Mloger.e("省钱行动离线消息获取失败 $code $msg")
        }) { greet ->
            IMManagerExt.getInstance().messageManager.createMessage(
                IMBeanMessage(
                    chatId = officalId,
                    contactId = officalId,
                    type = IMConversationType.Single,
                    msg = JsonUtils.getJsonStr(greet),
                    contentType = IMElemType.TextNew,
                    createTime = TimeUtils.getServerMillis(),
                    sendStatus = SendStatus.sendSuss,
                    readStatus = IMConstant.MSG_READ_STATUS_UN
                )
            )
            IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(officalId, IMConversationType.Single)
        }
    }
}
