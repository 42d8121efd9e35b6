package com.jallalia.lib.red

import android.app.Activity
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.bean.BeanTransfer

/**
 * The chat's side of the wallet, set with WalletClient.initWallet: told of transfers taken or
 * returned, of transfers and QR transfers paid, of packets opened, and asked to show who may open a group packet.
 */
interface IPacketRedResBack {
    fun onTransferGetOrRef(sId: Long, no: String, status: Int, rName: String, amount: Int, isNew: Boolean, isNeedSend: Boolean, isMoTransfer: Boolean)
    fun sendTransferQRPwyNotice(no: String, rId: Long, rNickName: String, rRealName: String?, amount: Int, createTime: Long)
    fun onLookRedEnableMember(activity: Activity, groupId: Long, redId: String?, isNew: Boolean)
    fun openCoinsRedSuss(info: BeanRedStatusInfo)
    /** A transfer was paid to the chat transfer.chatId. */
    fun createTransferSuccess(transfer: BeanTransfer)
}
