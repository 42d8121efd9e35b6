package com.jallalia.lib.red.presenter

import android.net.Uri
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.bean.BeanUserTransferInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog

/**
 * A transfer to a friend or to the payee of a scanned code. It is paid from the first wallet when
 * that one is open (an order paid in the pay SDK, then queried), else from the mo wallet (checked,
 * then paid with the pay password).
 */
class NewTransferPresenter : SocketLiveData<NewTransferContract.View>() {

    private var isQr = false

    private val isMo: Boolean
        get() = WalletInfoUtils.instance.getSXWalletData().let { it == null || it.noCreateWallet || it.walletId.isEmpty() }

    /** The payee chatId and the limits. */
    fun getUserInfo(chatId: Long) {
        if (isMo) {
            addSubscribe(RedSocketApi.getMoTransferUserInfo(chatId)).setOnSuss { u, msg ->
                if (u == null) view?.renderTransferFail(msg)
                else view?.renderTransferSuccess(BeanUserTransferInfo(u.userId, u.nickName, u.realName, u.userIcon, u.maxAmount, u.minAmount, u.dayRemain))
            }.setOnFail { code, msg, _ -> if (isQr && code == 404) view?.renderQrTransferInvalid() else view?.renderTransferFail(msg) }
        } else {
            addSubscribe(RedSocketApi.getUserTransferInfo(chatId)).setOnSuss { u, msg ->
                if (u == null) view?.renderTransferFail(msg) else view?.renderTransferSuccess(u)
            }.setOnFail { code, msg, _ -> if (isQr && code == 404) view?.renderQrTransferInvalid() else view?.renderTransferFail(msg) }
        }
    }

    /** A scanned transfer link names its payee with user_id; one that names none is invalid. */
    fun getQRTransferInfo(url: String) {
        isQr = true
        val userId = runCatching { Uri.parse(url).getQueryParameter("user_id") }.getOrNull()?.toLongOrNull()
        if (userId == null) view?.renderQrTransferInvalid() else getUserInfo(userId)
    }

    fun createTransfer(userId: Long, amount: Int) {
        if (isMo) {
            addSubscribe(RedSocketApi.checkSendMoTransfer(amount))
                .setOnSuss { _, _ -> view?.inputMoRedPwd(userId, amount) }
                .setOnFail { _, msg, _ -> view?.createTransferFail(msg) }
        } else {
            addSubscribe(RedSocketApi.sxCreateCoinsTransfer(userId, amount.toLong()))
                .setOnSuss { data, _ -> view?.createTransferSuccess(data) }
                .setOnFail { _, msg, _ -> view?.createTransferFail(msg) }
        }
    }

    /** The first-wallet order after the pay SDK: paid unless it failed or was cancelled. */
    fun confirmPayStatus(requestId: String) {
        addSubscribe(RedSocketApi.sxTransferQuery(requestId)).setOnSuss { data, msg ->
            when {
                data == null || data.orderStatus == "FAIL" || data.orderStatus == "CANCEL" -> view?.queryTransferFail(requestId, msg)
                isQr -> view?.createQRTransferSuccess(requestId.toLongOrNull(), System.currentTimeMillis())
                else -> view?.confirmTransferSuccess(data)
            }
        }.setOnFail { _, msg, _ -> view?.queryTransferFail(requestId, msg) }
    }

    /** Pays amount from the mo wallet to receiverId with the pay password pwd. */
    fun moTransfer(receiverId: Long, amount: Int, pwd: String) {
        view?.showLoading()
        addSubscribe(RedSocketApi.createMoTransfer(amount, receiverId, pwd)).setOnSuss { order, _ ->
            if (isQr) view?.createQRTransferSuccess(order?.orderNo?.toLongOrNull(), order?.createTime)
            else view?.renderMoTransferSuccess(order?.orderNo ?: "")
        }.setOnFail { code, msg, _ ->
            ProgressDialog.getInstance().dismiss()
            view?.renderMoTransferFail(receiverId, amount, code, msg)
        }
    }
}
