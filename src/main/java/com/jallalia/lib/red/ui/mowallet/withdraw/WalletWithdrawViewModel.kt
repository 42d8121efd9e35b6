package com.jallalia.lib.red.ui.mowallet.withdraw

import androidx.lifecycle.ViewModel
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.ToastUtil

/**
 * The mo wallet's withdrawal to a bank card: the check before the pay password
 * (/mo_wallet/withdraw/check), the order paid with it (create) and how it ended (verify).
 */
class WalletWithdrawViewModel : ViewModel() {

    /** cb gets whether the withdrawal may go on and the amount in fen. */
    fun checkWithdrawPermission(bankRid: Long, amount: Int, cb: (Boolean, Int) -> Unit) {
        RedSocketApi.checkMoWithdrawPermission(bankRid, amount).setOnSuss { _, _ ->
            cb(true, amount)
        }.setOnFail { _, msg, _ ->
            ToastUtil.showShort(msg)
            cb(false, amount)
        }
    }

    /** cb gets true and the order number, or false, the error code (811 wrong pay password) and its message. */
    fun withdraw(bankRid: Long, amount: Int, pwd: String, cb: (Boolean, Int, String) -> Unit) {
        RedSocketApi.createMoWithdraw(bankRid, amount, pwd).setOnSuss { data, _ ->
            cb(true, 200, data?.orderNo ?: "")
        }.setOnFail { code, msg, _ ->
            cb(false, code, msg)
        }
    }

    /** cb gets whether the answer came, the order's status (200 done, 300 pending, 400 failed) and its message. */
    fun verifyOrderNo(orderNo: String, cb: (Boolean, Int, String) -> Unit) {
        RedSocketApi.verifyMoWithdraw(orderNo).setOnSuss { data, msg ->
            cb(true, data?.status ?: 0, data?.msg ?: msg)
        }.setOnFail { code, msg, _ ->
            ToastUtil.showShort(msg)
            cb(false, code, msg)
        }
    }
}
