package com.jallalia.module.setting.utils.screenpwd

import android.app.Activity
import android.content.Intent
import com.jallalia.lib.arouter.provider.IScreenPwd
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.ui.ScreenPwdActivity
import com.jallalia.utlis.SPUtils

/**
 * The signed-in user's screen lock, kept in the store "screen_pwd": its password, whether a
 * fingerprint may unlock it, and after how many wrong passwords the account is signed out (0: never).
 */
object ScreenPwdUtils : IScreenPwd {

    const val SP_NAME = "screen_pwd"

    private fun key(name: String) = "${name}_${UserInfoUtils.getInstance().userId}"

    @JvmStatic
    fun getScreenPwd(): String = SPUtils.get(SP_NAME, key("pwd"), "")

    @JvmStatic
    fun isScreenPwdEnable(): Boolean = getScreenPwd().isNotEmpty()

    @JvmStatic
    fun isFingerprintEnable(): Boolean = SPUtils.get(SP_NAME, key("fingerprint"), false)

    @JvmStatic
    fun autoLogoutCount(): Int = SPUtils.get(SP_NAME, key("auto_logout"), 0)

    /**
     * Puts the lock over activity when it is on; the activity then hears of the unlock by its result.
     */
    @JvmStatic
    fun isNeedShowScreenPwdActivity(activity: Activity, intent: Intent?): Boolean {
        if (!isScreenPwdEnable()) return false
        activity.startActivityForResult(
            ScreenPwdActivity.intent(activity, ScreenPwdActivity.TYPE_UNLOCK, isFingerprintEnable(), autoLogoutCount()),
            SCREEN_PWD_REQUEST
        )
        return true
    }

    override fun clearFingerprintAndAutoLogout() {
        SPUtils.put(SP_NAME, key("fingerprint"), false)
        SPUtils.put(SP_NAME, key("auto_logout"), 0)
    }

    /**
     * The album password's state: 0 never set, 1 in force, 10 turned off, 20 void after too many
     * wrong tries (until an SMS check).
     */
    @JvmStatic
    fun getAlbumPwdState(): Int = SPUtils.get(SP_NAME, key("album_pwd_state"), 0)

    @JvmStatic
    fun setAlbumPwdState(state: Int) = SPUtils.put(SP_NAME, key("album_pwd_state"), state)

    private const val SCREEN_PWD_REQUEST = 273
}
