package com.jallalia.module.im.send

import android.app.Activity
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgTransfer
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.red.IPacketRedResBack
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.bean.BeanTransfer
import com.jallalia.utlis.TimeUtils

/**
 * The chat's side of the wallet, set on WalletClient when the main screen opens: a paid transfer
 * goes to its single chat as a transfer bubble (JxWalletTransfer for the mo wallet, else
 * TransferNew); a QR payment, and a transfer taken or returned when the wallet asks for it to be
 * sent, go to the other party the same way.
 */
object WalletMessageBack : IPacketRedResBack {

    override fun createTransferSuccess(transfer: BeanTransfer) =
        send(transfer.chatId, MsgTransfer(transfer.status, transfer.no, transfer.amount), transfer.isMoTransfer)

    override fun onTransferGetOrRef(sId: Long, no: String, status: Int, rName: String, amount: Int, isNew: Boolean, isNeedSend: Boolean, isMoTransfer: Boolean) {
        if (isNeedSend) send(sId, MsgTransfer(status, no, amount), isMoTransfer)
    }

    override fun sendTransferQRPwyNotice(no: String, rId: Long, rNickName: String, rRealName: String?, amount: Int, createTime: Long) =
        send(rId, MsgTransfer(0, no, amount), false)

    // A red packet's bubble follows its own state (RedCoinsMessageNew); the chat has nothing to add here.
    override fun onLookRedEnableMember(activity: Activity, groupId: Long, redId: String?, isNew: Boolean) {}

    override fun openCoinsRedSuss(info: BeanRedStatusInfo) {}

    private fun send(userId: Long, body: MsgTransfer, isMoTransfer: Boolean) {
        val message = IMBeanMessage(msg = JsonUtils.getJsonStr(body),
            contentType = if (isMoTransfer) IMElemType.JxWalletTransfer else IMElemType.TransferNew,
            createTime = TimeUtils.getServerMillis())
        MessageClient.with(userId, IMConversationType.Single).asMessage(message).send()
    }
}
