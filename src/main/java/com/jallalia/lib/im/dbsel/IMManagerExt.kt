package com.jallalia.lib.im.dbsel

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.db.mgr.ConversationDBManager
import com.jallalia.lib.db.mgr.GreetMsgDBManager
import com.jallalia.lib.db.mgr.LaterProcessDBManager

/**
 * The IM code's way into the signed-in user's local database.
 */
class IMManagerExt private constructor() {

    @JvmField
    val messageManager = IMMessageExt()

    fun getMessageManager() = messageManager

    @JvmField
    val conversationManager = ConversationDBManager()

    fun getConversationManager() = conversationManager

    /** The messages put aside to deal with later. */
    private val laterProManager = object : LaterProcessDBManager() {}

    fun getLaterProManager(): LaterProcessDBManager = laterProManager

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

    /** The messages that named the user (@-me list). */
    private val atMessageExt = IMAtMessageExt()

    fun getIMAtMessageExt(): IMAtMessageExt = atMessageExt

    /** Marks the messages of the conversation id of that type read. */
    fun clearUnReadNum(id: Long, type: IMConversationType) = customerSevManager.updateMsgUnReadStatus(id, type)

    companion object {
        @JvmField
        val instance = IMManagerExt()

        @JvmStatic
        fun getInstance() = instance
    }
}
