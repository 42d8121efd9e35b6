package com.jallalia.lib.im

import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.utlis.SPUtils

/**
 * What the IM keeps of the signed-in user.
 */
class IMUserInfo private constructor() {

    /**
     * The token the IM websocket signed in with.
     */
    fun saveUserTokenId(tokenId: String) {
        SPUtils.put(IMConstant.SP_IM, IMConstant.SP_USER_TOKENID, tokenId)
    }

    /** The signed-in user's id. */
    val userId: Long?
        get() = com.jallalia.lib.utlis.UserInfoUtils.getInstance().userId

    companion object {
        private val instance = lazy { IMUserInfo() }

        @JvmStatic
        fun getInstance() = instance.value
    }
}
