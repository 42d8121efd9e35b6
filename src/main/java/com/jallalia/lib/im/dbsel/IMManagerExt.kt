package com.jallalia.lib.im.dbsel

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.db.mgr.ConversationDBManager
import com.jallalia.lib.db.mgr.GreetMsgDBManager

/**
 * The IM code's way into the signed-in user's local database.
 */
class IMManagerExt private constructor() {

    val messageManager = IMMessageExt()

    val conversationManager = ConversationDBManager()

    @JvmField
    val greetMsgManager = GreetMsgDBManager()

    fun getGreetMsgManager() = greetMsgManager

    /** The customer-service conversation's messages. */
    @JvmField
    val customerSevManager = IMCustomerSevExt()

    fun getCustomerSevManager() = customerSevManager

    @JvmField
    val friendsManager = IMFriendsMExt()

    fun getFriendsManager(): IMFriendsMExt = friendsManager

    /** Marks the messages of the conversation id of that type read. */
    fun clearUnReadNum(id: Long, type: IMConversationType) = customerSevManager.updateMsgUnReadStatus(id, type)

    companion object {
        @JvmField
        val instance = IMManagerExt()

        @JvmStatic
        fun getInstance() = instance
    }
}
