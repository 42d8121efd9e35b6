/*
 * Runs the same steps as logoutAndGoLogin: a relogin toast only when a non-empty token is read
 * before outLogin, then the login screen, then finishOtherActivity if getIMOutLogin returns
 * non-null.
 */
package com.jallalia.lib.extend

import com.jallalia.lib.R
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils

fun logoutAndGoLoginWithCode() {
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
