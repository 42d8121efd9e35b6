package com.jallalia.lib.red.presenter

import com.jallalia.lib.red.bean.BeanSX
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.lib.red.bean.BeanUserTransferInfo

/**
 * The transfer screen and what NewTransferPresenter tells it.
 */
interface NewTransferContract {
    interface View {
        /** The payee and the limits. */
        fun renderTransferSuccess(obj: BeanUserTransferInfo)
        fun renderTransferFail(msg: String)
        /** The scanned code names no payee. */
        fun renderQrTransferInvalid()
        /** A first-wallet order, to be paid in the pay SDK with its token. */
        fun createTransferSuccess(data: BeanSX?)
        fun createTransferFail(msg: String)
        /** The paid first-wallet transfer. */
        fun confirmTransferSuccess(data: BeanSxTransferInfo)
        fun queryTransferFail(requestId: String, errMsg: String)
        /** A transfer by scanned code was paid: its number and time. */
        fun createQRTransferSuccess(data: Long?, time: Long?)
        /** The mo wallet may send amount: the pay password is asked for. */
        fun inputMoRedPwd(receiverId: Long, amount: Int)
        fun showLoading()
        fun renderMoTransferSuccess(orderNo: String)
        fun renderMoTransferFail(receiverId: Long, amount: Int, code: Int, errMsg: String)
    }
}
