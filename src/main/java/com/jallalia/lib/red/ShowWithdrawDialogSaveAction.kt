/*
 * Stores today's server-clock date under the same per-user key that ShowWithdrawDialogOpenAction
 * writes, but does not navigate.
 */
package com.jallalia.lib.red

import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils

internal object ShowWithdrawDialogSaveAction :
    (() -> Unit) {
    override fun invoke() {
        // A null userId yields a key ending in the text null.
        SPUtils.put(
            "KEY_TODAY_WHETHER_WITHDRAW_MSG"
                    + UserInfoUtils.instance.userId,
            TimeUtils.millis2String(TimeUtils.getServerMillis(), TimeUtils.LOCALE_FORMAT_DAY)
        )
    }
}
