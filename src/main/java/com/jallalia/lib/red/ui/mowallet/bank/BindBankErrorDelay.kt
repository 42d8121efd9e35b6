/*
 * Extension that, after 300 ms, clears mBindBankCard and then toasts errMsg.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import com.jallalia.utlis.ToastUtil
import kotlinx.coroutines.delay

/**
 * 延迟300ms后清空绑卡数据并提示错误信息
 */
suspend fun BankViewModel.showBindErrorAfterDelay(errMsg: String?) {
    // Cancelling during the delay skips both the clear and the toast.
    delay(300)
    mBindBankCard.value = null
    ToastUtil.showShort(errMsg)
}
