package com.jallalia.module.open.utils

import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils

/**
 * The web apps the user has authorized, kept on the device per user (app key → when, name, icon).
 */
class AuthLoginUtils private constructor() {

    private fun spName() = "open_auth_" + (UserInfoUtils.getInstance().userId ?: 0L)

    /** Whether the user has authorized app appKey already, so it is not asked again. */
    fun isAuthOutTime(appKey: String): Boolean = SPUtils.get(spName(), appKey, "").isNotEmpty()

    /** Keeps the user's authorization of app appKey (name, icon, extra) as of now. */
    fun addOrUpAuthDB(appKey: String, appName: String, icon: String, extra: String) {
        SPUtils.put(spName(), appKey, "${TimeUtils.getServerMillis()}|$appName|$icon|$extra")
    }

    companion object {
        private val instance = AuthLoginUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
