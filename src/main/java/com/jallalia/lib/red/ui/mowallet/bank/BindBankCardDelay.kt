/*
 * Extension that sets mBindBankCard to the bind data after suspending 300 ms.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import com.jallalia.lib.red.bean.BeanMoBindCard
import kotlinx.coroutines.delay

/**
 * 延迟300ms后发送绑卡数据
 */
suspend fun BankViewModel.postBindCardAfterDelay(data: BeanMoBindCard) {
    delay(300)
    // If the coroutine is cancelled during the delay, this assignment never happens.
    mBindBankCard.value = data
}
