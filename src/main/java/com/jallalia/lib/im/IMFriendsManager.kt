package com.jallalia.lib.im

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanFriendApply
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventFriendApply
import com.jallalia.im.basic.event.EventRefreshContact
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.offical.FuliAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Deferred

/**
 * The user's contacts: the friend list from the server (long socket "/relation/friends") kept in
 * the local database, with the group members who are not friends.
 */
class IMFriendsManager private constructor() {

    private val friendsManager get() = IMManagerExt.getInstance().getFriendsManager()

    /**
     * The whole friend list: every friend is stored, and a stored friend the server no longer
     * lists stops being one.
     */
    fun getServerFriend() {
        pullFriends(null) { friends ->
            val ids = friends.map { it.friendId }.toSet()
            val gone = friendsManager.getFriends().map { it.friendId }.filter { it !in ids }
            if (gone.isNotEmpty()) friendsManager.delFriendList(gone.toMutableList())
        }
    }

    /**
     * The friends that changed since the last pull are stored, and the contact lists reload.
     */
    fun updateSessionFriendsList() {
        pullFriends(SPUtils.get(IMConstant.SP_IM, syncKey(), 0L).takeIf { it > 0 }) { EventBusUtils.post(EventRefreshContact()) }
    }

    private fun pullFriends(updateTime: Long?, done: (List<IMBeanFriend>) -> Unit) {
        val param = hashMapOf<String, Any>()
        if (updateTime != null) param["updatetime"] = updateTime
        val time = TimeUtils.getServerMillis()
        BaseTaskWrapper("/relation/friends", param, 15000L, CMD_OP, false).setOnSuss { data, _ ->
            val friends: List<IMBeanFriend> = if (data is JsonElement && data.isJsonArray) {
                JsonUtils.defaultGson.fromJson(data, object : TypeToken<List<IMBeanFriend>>() {}.type)
            } else emptyList()
            friendsManager.createFriendList(friends)
            done(friends)
            SPUtils.put(IMConstant.SP_IM, syncKey(), time)
        }.setOnFail { code, msg, _ ->
            Mloger.e("好友列表获取失败 $code $msg")
        }.let { SocketClient.sendTask(it) }
    }

    private fun syncKey() = "friend_sync_${UserInfoUtils.getInstance().userId}"

    /** The stored friends, handed to callBack. */
    fun getFriendsList(callBack: IMDataCallBack<List<IMBeanFriend>>) {
        callBack.onSuccess(friendsManager.getFriends())
    }

    /** The friends chatted with in a private conversation. */
    val secretFriend: List<IMBeanFriend> get() = friendsManager.getSecretFriends() ?: emptyList()

    /** The stored friends among ids (comma-separated). */
    fun getFriendsByIds(ids: String): List<IMBeanFriend> = friendsManager.getFriendByIdList(ids).filter { it.relation }

    /** Stores the contact's new nickname, avatar and secret-conversation mark (the arguments given). */
    fun updateFriendStatus(friendId: Long, nickname: String? = null, userIcon: String? = null,
                           isSecretConversation: Int? = null, secretConversationTimes: Long? = null) =
        friendsManager.updateFriendStatus(friendId, usericon = userIcon, nickname = nickname,
            privateConversation = isSecretConversation, privateTime = secretConversationTimes)

    fun getSecretFriendSize(): Int = secretFriend.size

    /** Marks the stored contact as on the black list or off it. */
    fun updateFriendBlack(friendId: Long, black: Boolean) =
        friendsManager.updateFriendStatus(friendId, isBlack = if (black) 1 else 0)

    /** The official accounts' stored names follow the app's language again. */
    fun updateOfficialAccount() {
        friendsManager.updateFriendStatus(SystemNotificationAccount.officalId, nickname = SystemNotificationAccount.officalName())
        friendsManager.updateFriendStatus(FuliAccount.officalId, nickname = FuliAccount.officalName())
    }

    fun getContactByIdList(ids: String): List<IMBeanFriend> = friendsManager.getFriendByIdList(ids)

    fun getContactInfoAsync(contactId: Long): Deferred<IMBeanFriend?> = mLaunch(mDefault) {
        friendsManager.getFriend(contactId)
    }

    /**
     * The stored contact (friend or not) with this id.
     */
    fun getFriendInfo(contactId: Long): IMBeanFriend? = friendsManager.getFriend(contactId)

    /**
     * The stored contact with this id, friend or group member who is not one.
     */
    fun getContactInfo(contactId: Long): IMBeanFriend? = friendsManager.getFriend(contactId)

    /**
     * The stored friend request of this contact, or null.
     */
    fun getFriendApplyById(contactId: Long) = friendsManager.getFriendApplyById(contactId)

    /**
     * Group members who are not friends: the new ones are stored, the known ones updated.
     */
    fun saveGroupMemberNotFriends(newNotFriends: List<IMBeanFriend>, updateNotFriends: List<IMBeanFriend>) {
        friendsManager.createFriendList(newNotFriends)
        friendsManager.updateFriendList(updateNotFriends)
    }

    fun saveGroupMemberNotFriend(contactId: Long, userIcon: String, nickname: String, account: String, gender: Int) {
        friendsManager.createFriend(
            IMBeanFriend(
                usericon = userIcon,
                account = account,
                friendId = contactId,
                nickname = nickname,
                gender = gender,
                relation = false
            )
        )
    }

    /**
     * A friend frame pushed on the IM websocket: a request (msgType 10) is kept as an unread
     * request with its greeting, an agreed request (20) pulls the friends again; true when the
     * frame was one of these.
     */
    fun receiveFriendFrame(body: WsSendBody<JsonElement>): Boolean {
        val data = body.data?.takeIf { it.isJsonObject }?.asJsonObject
        val from = body.id?.toLongOrNull()
        if (data == null || from == null) return false
        fun text(name: String) = data.get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""
        when (body.msgType) {
            IMConversationType.Friend -> {
                val apply = IMBeanFriendApply(
                    contactId = from, nickname = text("nickname"), usericon = text("usericon"),
                    createTime = body.date, status = 1, way = text("way"), readStatus = 1, method = text("method")
                )
                friendsManager.saveFriendApply(apply, text("greet"), isNew = true)
                EventBusUtils.post(EventFriendApply())
            }
            IMConversationType.RTC -> {
                updateSessionFriendsList()
            }
            else -> return false
        }
        return true
    }

    companion object {
        // the long socket's op for plain JSON answers
        private const val CMD_OP = 1

        @JvmField
        val instance = IMFriendsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
