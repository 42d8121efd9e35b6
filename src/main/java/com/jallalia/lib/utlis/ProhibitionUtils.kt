package com.jallalia.lib.utlis

/**
 * Whether the signed-in user is banned (user status 10 or 11), which closes red packets, calls and
 * friend requests to them.
 */
object ProhibitionUtils {

    @JvmStatic
    fun getProhibition(): Boolean = UserInfoUtils.getInstance().userInfo?.status.let { it == 10 || it == 11 }

    @JvmStatic
    fun isProhibition(): Boolean = getProhibition()

    val prohibition: Boolean
        @JvmName("prohibition") get() = getProhibition()
}
