package com.jallalia.encryptalbum.utils

import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.SPUtils

/**
 * The signed-in user's album password, kept in the store "album": the password, whether it is in
 * force, and the wrong tries since the last right one.
 */
object EncryptAlbumUtils {

    private const val SP_NAME = "album"

    /** Wrong passwords in a row after which the password is void until an SMS check. */
    const val MAX_PWD_TRY = 5

    private fun key(name: String) = "${name}_${UserInfoUtils.getInstance().userId}"

    private var hasEnterEncryptAlbum = false

    @JvmStatic
    fun setHasEnterEncryptAlbum(entered: Boolean) {
        hasEnterEncryptAlbum = entered
    }

    @JvmStatic
    fun getPwd(): String = SPUtils.get(SP_NAME, key("pwd"), "")

    /** Keeps pwd as the album password and puts it in force. */
    @JvmStatic
    fun setPwd(pwd: String) {
        SPUtils.put(SP_NAME, key("pwd"), pwd)
        setPwdTryCount(0)
        setPwdEnable(true)
        ScreenPwdUtils.setAlbumPwdState(1)
    }

    @JvmStatic
    fun isAlbumPwdEnable(): Boolean = SPUtils.get(SP_NAME, key("pwd_enable"), false) && getPwd().isNotEmpty()

    @JvmStatic
    fun setPwdEnable(enable: Boolean) = SPUtils.put(SP_NAME, key("pwd_enable"), enable)

    /** Turns the password off and forgets it (album password state 10: cleared). */
    @JvmStatic
    fun cancelPwd() {
        SPUtils.put(SP_NAME, key("pwd"), "")
        setPwdEnable(false)
        setPwdTryCount(0)
        ScreenPwdUtils.setAlbumPwdState(10)
    }

    @JvmStatic
    fun getPwdTryCount(): Int = SPUtils.get(SP_NAME, key("pwd_try"), 0)

    @JvmStatic
    fun setPwdTryCount(count: Int) = SPUtils.put(SP_NAME, key("pwd_try"), count)
}
