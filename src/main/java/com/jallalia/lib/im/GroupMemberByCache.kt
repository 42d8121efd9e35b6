/*
 * Builds a group's member list from local data. It reads the group's member ids, loads those
 * contacts through IMFriendsManager, and joins each contact with its group remark by contact id.
 * Manager status comes from the group's mangerIds.
 */
package com.jallalia.lib.im

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanGroupMember

internal class GroupMemberByCache(private val groupId: Long?, private val imGroupManager: IMGroupManager) {
    /**
     * A null groupId makes the whole call return null instead of a list.
     */
    suspend operator fun invoke() = groupId?.let {gid->
        with(imGroupManager) {
            val group = getGroupInfoById(gid)
            // Ids are joined into one string, so [3, 7] becomes "3,7". A missing group gives an
            // empty string.
            val ids = group?.memberIds?.joinToString(",") ?: ""
            val userList = IMFriendsManager.getInstance().getContactByIdList(ids)
            groupManager.getGroupMemberRemarkByContactIds(gid, ids)
                    .associateBy { it.contactId }.let { map ->
                        userList.map {
                            with(map[it.friendId]) {
                                // Every member gets muteState false. A contact with no remark
                                // entry gets an empty remark. isManager checks the id's string
                                // form against mangerIds.
                                IMBeanGroupMember(it.friendId, it.nickname, avatar = it.avatar, account = it.account,muteState = false,
                                        remark = this?.remark?:"", userRemark = if (TextUtils.isEmpty(it.remark)) "" else it.remark,
                                        isManager = group?.mangerIds?.contains(it.friendId.toString())==true)
                            }
                        }.toMutableList()
                    }
        }
    }
}
