/*
 * Logs out and opens login; the token is read before outLogin, so the relogin toast shows only if
 * a non-empty token existed, and other activities finish only when getIMOutLogin returns non-null.
 */
package com.jallalia.lib.extend

import com.jallalia.lib.R
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils

fun logoutAndGoLogin() {
    val token = UserInfoUtils.getInstance().getTokenId()
    if (!token.isNullOrEmpty()) {
        ToastUtil.showShort(Utils.getContext().getString(R.string.base_relogin))
    }

    UserInfoUtils.getInstance().outLogin()
    AroUtils.goLoginActivity()

    AroProviderUtils.getInstance()
        .getIMOutLogin()
        ?.finishOtherActivity()
}
