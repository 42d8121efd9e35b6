package com.jallalia.lib.red.ui.mowallet.recharge

import androidx.lifecycle.ViewModel
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.ToastUtil

/**
 * The mo wallet's top-up from a bank card: the order and its SMS code (/mo_wallet/recharge/smsSend),
 * paying it with the code (create) and asking how it ended (rechargeVerify).
 */
class WalletRechargeViewModel : ViewModel() {

    /** The card and the amount of the order last asked for; buy pays that order. */
    private var mBankRid = 0L
    private var mAmount = 0

    /** cb gets the order number, the server's message, the amount in fen and the phone the code went to. */
    fun preOrder(bankRid: Long, amount: Int, resend: Boolean, orderNo: String? = null, cb: (String, String, Int, String) -> Unit) {
        RedSocketApi.sendMoBankSMS(bankRid, amount, resend, orderNo ?: "").setOnSuss { data, msg ->
            mBankRid = bankRid
            mAmount = data?.amount ?: amount
            cb(data?.orderNo ?: orderNo ?: "", msg, mAmount, data?.phone ?: "")
        }.setOnFail { _, msg, _ ->
            ToastUtil.showShort(msg)
        }
    }

    /** cb gets the order number and, when it failed, the message. */
    fun buy(orderNo: String, code: String, cb: (String, String?) -> Unit) {
        RedSocketApi.createMoRecharge(mBankRid, mAmount, code, orderNo).setOnSuss { data, _ ->
            cb(data?.orderNo ?: orderNo, null)
        }.setOnFail { _, msg, _ ->
            ToastUtil.showShort(msg)
            cb(orderNo, msg)
        }
    }

    /** cb gets whether the answer came, the order's status (200 done, 300 pending, 400 failed) and its message. */
    fun verifyOrderNo(orderNo: String, cb: (Boolean, Int, String) -> Unit) {
        RedSocketApi.verifyMoRecharge(orderNo).setOnSuss { data, msg ->
            cb(true, data?.status ?: 0, data?.msg ?: msg)
        }.setOnFail { code, msg, _ ->
            ToastUtil.showShort(msg)
            cb(false, code, msg)
        }
    }
}
