/*
 * Stores today's date from server time in SPUtils, under a key suffixed with the user id, then
 * navigates to the /wallet/main route.
 */
package com.jallalia.lib.red

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils

internal object ShowWithdrawDialogOpenAction :
    () -> Unit {

    override fun invoke() {
        SPUtils.put(
            "KEY_TODAY_WHETHER_WITHDRAW_MSG"
                    + UserInfoUtils.instance.userId,
            TimeUtils.millis2String(TimeUtils.getServerMillis(), TimeUtils.LOCALE_FORMAT_DAY)
        )
        AroUtils.goActivity("/wallet/main")

    }
}
