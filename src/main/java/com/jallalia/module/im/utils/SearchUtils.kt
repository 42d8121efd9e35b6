package com.jallalia.module.im.utils

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.friendName
import com.jallalia.module.im.model.MessageFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The global search's data: the keyword searched last, the contacts, groups and secret
 * conversations it searches (loaded by getAll*), and the messages that hold a keyword.
 */
object SearchUtils {

    var mKeyWord: String = ""

    var mAllContacts: List<ContactEntity> = emptyList()

    var mAllGroups: List<IMBeanGroup> = emptyList()

    var mSecretConversations: List<IMBeanConversation> = emptyList()

    /** The friends, less the secret ones. */
    fun getAllContact() {
        val secret = IMFriendsManager.getInstance().secretFriend.map { it.friendId }
        mAllContacts = IMManagerExt.getInstance().getFriendsManager().getFriends().filter { it.friendId !in secret }.map {
            ContactEntity(it.friendId, it.avatar, it.nickname, it.friendName, remark = it.remark)
        }
    }

    fun getAllGroup() {
        mAllGroups = IMGroupManager.getInstance().getGroupList()
    }

    /** The conversations with the secret friends. */
    suspend fun getAllSecretConversation(): List<IMBeanConversation> = withContext(Dispatchers.Default) {
        val secret = IMFriendsManager.getInstance().secretFriend.map { it.friendId }
        IMManagerExt.getInstance().conversationManager.getConversationListByAll()
            .filter { it.type == IMConversationType.Single && it.chatId in secret }
            .also { mSecretConversations = it }
    }

    /**
     * Per chat (less excluded), its newest message whose text holds keyWord, msgCount the chat's
     * hits; newest first.
     */
    fun searchConversation(keyWord: String, excluded: LongArray): List<IMBeanMessage> =
        searchMessages(keyWord, excluded).groupBy { it.chatId to it.type }.values.map { hits ->
            hits.first().also { it.msgCount = hits.size }
        }

    /** The messages of one chat whose text holds keyWord, newest first. */
    fun searchMessages(keyWord: String, excluded: LongArray = LongArray(0), chatId: Long? = null, type: IMConversationType? = null) =
        IMManagerExt.getInstance().messageManager.searchMessages(keyWord, excluded, chatId, type).filter {
            MessageFactory.getMessage(it)?.summaryFull?.contains(keyWord, true) == true
        }
}
