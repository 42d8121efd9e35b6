package com.jallalia.lib.im

import android.content.Context
import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.hasAlbumOperationPermission
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.dbsel.IMGroupMExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.im.R
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred

/**
 * The user's groups: pulled from the server (group/pullGroup) into the local database, and read
 * back through a cache that a change of a group replaces.
 */
class IMGroupManager private constructor() {

    val groupManager = IMGroupMExt()

    // a group as read at time
    private class Cached(val time: Long, val group: IMBeanGroup)

    private val groupCache = ConcurrentHashMap<Long, Cached>()

    /**
     * The whole group list: new groups are stored, known ones updated, and a stored group the
     * server no longer lists is marked as left.
     */
    fun getServerGroups() {
        pullGroups(null) { groups -> groupManager.createGroupList(groups.toMutableList(), null) }
    }

    /**
     * The groups that changed since the last pull are stored.
     */
    fun updateSessionGroupList() {
        pullGroups(SPUtils.get(IMConstant.SP_IM, syncKey(), 0L).takeIf { it > 0 }) { groups ->
            groups.forEach { groupManager.updateGroupInfo(it) }
        }
    }

    private fun pullGroups(updateTime: Long?, save: (List<IMBeanGroup>) -> Unit) {
        val time = TimeUtils.getServerMillis()
        IMApi.getInstance().getGroupList(updateTime).subscribeRes({ code, msg, _ ->
            Mloger.e("群列表获取失败 $code $msg")
        }) { groups ->
            save(groups)
            groupCache.clear()
            SPUtils.put(IMConstant.SP_IM, syncKey(), time)
        }
    }

    private fun syncKey() = "group_sync_${UserInfoUtils.getInstance().userId}"

    /** The group leaves the local database (and the cache): the user is no longer in it. */
    fun delGroupById(groupId: Long) {
        groupManager.delGroupById(groupId)
        groupCache.remove(groupId)
    }

    /**
     * The user's groups as kept locally, each with the time of its chat's last message.
     */
    fun getGroupList(): List<IMBeanGroup> {
        val conversations = com.jallalia.lib.im.dbsel.IMManagerExt.getInstance().conversationManager
        return groupManager.getGroupList().onEach {
            it.lastActionTime = conversations.getConversationByChatId(it.id, com.jallalia.im.basic.enums.chat.IMConversationType.Group)?.lastTime ?: 0L
        }
    }

    fun getGroupInfoById(groupId: Long?): IMBeanGroup? {
        groupId ?: return null
        groupCache[groupId]?.let { return it.group }
        val time = TimeUtils.getServerMillis()
        return groupManager.getGroupDBById(groupId)?.also { groupCache[groupId] = Cached(time, it) }
    }

    /** The stored group, as getGroupInfoById. */
    fun getGroupDB(groupId: Long): IMBeanGroup? = getGroupInfoById(groupId)

    /** getGroupInfoById with a callback: the stored group, or onError when it is not stored. */
    fun getGroupInfoById(groupId: Long, callBack: IMDataCallBack<IMBeanGroup>) {
        val group = getGroupInfoById(groupId)
        if (group != null) callBack.onSuccess(group) else callBack.onError(-1, "group $groupId not stored")
    }

    /**
     * The stored contact uid as a member of the group: with the remark they have in it, when they
     * have one. Null when the contact is not stored.
     */
    fun getGroupMemberInfo(chatId: Long, uid: Long): IMBeanFriend? {
        val friend = IMFriendsManager.getInstance().getContactInfo(uid) ?: return null
        val remark = groupManager.getGroupMemberRemark(chatId, uid)?.remark
        if (!TextUtils.isEmpty(remark)) friend.userGroupRemark = remark
        return friend
    }

    /**
     * getGroupMemberInfo read off the main thread.
     */
    fun getGroupMemberRemark2(chatId: Long, uid: Long): Deferred<IMBeanFriend?> = mLaunch(mDefault) {
        GroupMemberRemark2(uid, this@IMGroupManager, chatId)()
    }

    /**
     * The name a member is shown by in the group: their remark in it, else the contact's name,
     * else "".
     */
    fun getGroupMemberRemark(chatId: Long, uid: Long): String {
        val remark = groupManager.getGroupMemberRemark(chatId, uid)?.remark
        if (!TextUtils.isEmpty(remark)) return remark!!
        return IMFriendsManager.getInstance().getContactInfo(uid)?.getFriendName() ?: ""
    }

    /** The stored members of the group among ids (comma-separated), with their remarks in it. */
    fun getGroupMemberById(groupId: Long, ids: String): List<IMBeanGroupMember> =
        IMFriendsManager.getInstance().getContactByIdList(ids).map {
            val remark = groupManager.getGroupMemberRemark(groupId, it.friendId)?.remark
            IMBeanGroupMember(it.friendId, it.nickname, it.usericon, it.account, remark = remark, userRemark = it.remark)
        }

    fun getGroupOwner(chatId: Long): IMBeanFriend? =
        getGroupInfoById(chatId)?.owner?.takeIf { it > 0 }?.let { getGroupMemberInfo(chatId, it) }

    /**
     * The ids of the group's managers, as text.
     */
    fun getManagerIds(chatId: Long): List<String>? =
        getGroupInfoById(chatId)?.mangerIds?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }

    /** Whether the user may add and delete the group's album photos (the owner and managers, or anyone when the album is open). */
    fun hasAlbumOperationPermission(groupId: Long): Boolean =
        getGroupInfoById(groupId)?.hasAlbumOperationPermission() ?: false

    /** Whether userId owns the group (as this device has it). */
    fun isGroupOwner(groupId: Long, userId: Long?): Boolean =
        userId != null && getGroupInfoById(groupId)?.owner == userId

    /** Whether userId owns or manages the group. */
    fun isGroupOwnerOrManger(groupId: Long, userId: Long?): Boolean {
        val group = getGroupInfoById(groupId) ?: return false
        return userId != null && (group.owner == userId || getManagerIds(groupId)?.contains("$userId") == true)
    }

    /**
     * In a protected group members may not look each other up: true for an ordinary member (with
     * the toast saying so), false for the owner and the managers, or when the group is not protected.
     */
    fun checkGroupProtect(groupId: Long?, contactId: Long?, context: Context): Boolean {
        val group = getGroupInfoById(groupId) ?: return false
        val me = UserInfoUtils.getInstance().userId ?: return false
        if (group.protect != 1 || group.owner == me || getManagerIds(group.id)?.contains("$me") == true) return false
        ToastUtil.showShort(context.getString(R.string.toast_group_protect_open))
        return true
    }

    /**
     * The group's members are stored, with its member count and ids.
     */
    suspend fun updateGroupInfoAndMember(groupId: Long, data: List<IMBeanGroupMember>) {
        groupManager.addGroupMembers(data, groupId)
        groupManager.updateGroupStatus(groupId, peopenum = data.size, memberIds = ArrayList(data.mapNotNull { it.id }))
        groupCache.remove(groupId)
    }

    /**
     * The group changed at changeTime: a cached copy read before then is read again.
     */
    fun updateGroupInfoByCache(groupId: Long, changeTime: Long) {
        val cached = groupCache[groupId]
        if (cached != null && cached.time >= changeTime) return
        val group = groupManager.getGroupDBById(groupId)
        if (group == null) groupCache.remove(groupId) else groupCache[groupId] = Cached(changeTime, group)
    }

    /**
     * Stores what the server says of the group (the arguments given as non-null), as of updateTime.
     * joinTime, when the user joined, is not kept.
     */
    fun updateGroupInfo(
        groupId: Long, groupname: String? = null, status: Int? = null, owner: Long? = null,
        peoplenum: Int? = null, fixGroupName: Int? = null, groupicon: String? = null,
        destroy: Int? = null, screen: Int? = null, last_clear: Long? = null, timer_clear: Int? = null,
        unRecvPacket: Int? = null, isGroupMember: Int? = null, joinTime: Long? = null,
        current_am: Int? = null, updateTime: Long? = null, superExpired: Long? = null,
        superAccount: String? = null, superTag: Int? = null, showRedAmount: Int? = null,
        managerAuthority: String? = null, shutUp: Int? = null, shutUpTime: Long? = null,
        punishment: Int? = null, knowledge: Int? = null, nameUpdate: Int? = null,
        groupMemberCountHide: Int? = null, albumAdminLimit: Int? = null, maxNumber: Int? = null,
        superMaxNumber: Int? = null, messageInterval: Int? = null, showGroupMember: Int? = null,
        showGroupMemberCount: Int? = null
    ) {
        groupManager.updateGroupStatus(
            groupId, groupName = groupname, status = status, ownerId = owner, peopenum = peoplenum,
            protect = fixGroupName, groupIcon = groupicon, destroy = destroy, screen = screen,
            lastClear = last_clear, timerClear = timer_clear, unRecvPacket = unRecvPacket,
            isManager = isGroupMember, current_am = current_am, superExpired = superExpired,
            account = superAccount, superTag = superTag, showRedAmount = showRedAmount,
            managerAuthority = managerAuthority, shutUp = shutUp, shutUpTime = shutUpTime,
            punishment = punishment, knowledge = knowledge, nameUpdate = nameUpdate,
            groupMemberCountHide = groupMemberCountHide, albumAdminLimit = albumAdminLimit,
            maxNumber = maxNumber, superMaxNumber = superMaxNumber, messageInterval = messageInterval,
            showGroupMember = showGroupMember, showGroupMemberCount = showGroupMemberCount
        )
        updateGroupInfoByCache(groupId, updateTime ?: TimeUtils.getServerMillis())
    }

    /**
     * The group's members from the server (group/groupSub); they are stored before callBack has
     * them.
     */
    fun getGroupMember(groupId: Long, callBack: IMDataCallBack<List<IMBeanGroupMember>>) {
        IMApi.getInstance().getGroupMember(groupId, 1, MEMBER_PAGE).subscribeRes({ code, msg, _ ->
            callBack.onError(code, msg)
        }) { members ->
            mLaunchJob(mDefault) {
                updateGroupInfoAndMember(groupId, members)
                callBack.onSuccess(members)
            }
        }
    }

    /**
     * The group's members as stored (contacts with their remarks in the group).
     */
    fun getGroupMemberByCache(groupId: Long?): Deferred<MutableList<IMBeanGroupMember>?> = mLaunch(mDefault) {
        GroupMemberByCache(groupId, this@IMGroupManager)()
    }

    fun createOrUpdateGroupMemberRemark(groupId: Long, contactId: Long?, remark: String?) {
        groupManager.createOrUpdateGroupMemberRemark(groupId, contactId, remark)
    }

    companion object {
        // the members asked for at once: all of a group
        private const val MEMBER_PAGE = 10000

        @JvmField
        val instance = IMGroupManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
