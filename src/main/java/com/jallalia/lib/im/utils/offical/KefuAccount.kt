package com.jallalia.lib.im.utils.offical

import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.utlis.SPUtils

/**
 * The customer-service account.
 */
object KefuAccount {
    const val officalId = IMConstant.CONCACT_CUSTOMER_SEV_ID

    private const val SP_CS_CHAT_END = "cs_chat_end"

    /**
     * The customer-service talk ended (the IM signed in anew): the next message to the service
     * starts a new talk.
     */
    fun setCSChatEnd() {
        SPUtils.put(IMConstant.SP_IM, SP_CS_CHAT_END, true)
    }
}
