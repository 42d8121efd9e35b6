/*
 * Shows a transfer's receipt and lets its receiver take the money or send it back. The details
 * come from either the first wallet's query or the mo wallet's. The mo answer is rewritten into a
 * BeanSxTransferInfo so that both reach the screen through renderReceiptDetail. A receive or a
 * return for either wallet goes through received or returned, which pick what the screen is told.
 */
package com.jallalia.lib.red.presenter

import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.lib.red.http.RedSocketApi

/**
 * A transfer's receipt, of the first wallet (by request id) or of the mo wallet (by order number):
 * its details, and the receiver taking it or returning it.
 */
class NewReceiptDetailPresenter : SocketLiveData<NewReceiptDetailContract.View>() {

    fun getNewReceiptDetail(orderNo: String) {
        // A success that carries no data is shown as a failure with the server's message.
        addSubscribe(RedSocketApi.sxTransferQuery(orderNo)).setOnSuss { data, msg ->
            if (data == null) view?.renderReceiptFail(msg) else view?.renderReceiptDetail(data)
        }.setOnFail { _, msg, _ -> view?.renderReceiptFail(msg) }
    }

    /** The mo wallet's transfer, told as the first wallet's (its status 2, 3, 4 as SUCCESS, TIMEOUT, REJECT). */
    fun getMoTransferDetail(orderNo: String) {
        addSubscribe(RedSocketApi.getMoTransferDetail(orderNo)).setOnSuss { d, msg ->
            if (d == null) {
                view?.renderReceiptFail(msg)
                return@setOnSuss
            }
            // The mo code becomes a first-wallet orderStatus name, because
            // BeanSxTransferInfo.status is read from orderStatus. For example, statusCode 3
            // becomes "TIMEOUT" and any unlisted code becomes "INIT".
            val status = when (d.statusCode) {
                2 -> "SUCCESS"
                3 -> "TIMEOUT"
                4 -> "REJECT"
                else -> "INIT"
            }
            // Both sender and senderNickName take d.sender, and the real names are left empty.
            view?.renderReceiptDetail(BeanSxTransferInfo(sender = d.sender, senderId = d.senderId, senderNickName = d.sender,
                receiverId = d.receiverId, receiverNickName = d.receiver, createTime = d.createTime, completeDatetime = d.completeTime,
                orderStatus = status, statusCode = d.statusCode, requestId = d.orderNo, amount = d.amount, remark = d.remark))
        }.setOnFail { _, msg, _ -> view?.renderReceiptFail(msg) }
    }

    /**
     * An order number that is not numeric is sent as 0.
     */
    fun subNewReceipt(orderNo: String) = received(RedSocketApi.sxConfirmTransfer(orderNo.toLongOrNull() ?: 0))

    fun receiveMoTransfer(orderNo: String) = received(RedSocketApi.receiveMoTransfer(orderNo))

    fun subNewReturn(orderNo: String) = returned(RedSocketApi.sxReturnTransfer(orderNo.toLongOrNull() ?: 0))

    fun returnMoTransfer(orderNo: String) = returned(RedSocketApi.refundMoTransfer(orderNo))

    /**
     * Receiving and returning differ only in the success they report; a failure of either goes to
     * renderSubFail.
     */
    private fun received(task: SocketDataBack<*>) {
        addSubscribe(task).setOnSuss { _, _ -> view?.renderReceiptSuss() }.setOnFail { _, msg, _ -> view?.renderSubFail(msg) }
    }

    private fun returned(task: SocketDataBack<*>) {
        addSubscribe(task).setOnSuss { _, _ -> view?.renderReturnSuss() }.setOnFail { _, msg, _ -> view?.renderSubFail(msg) }
    }
}
