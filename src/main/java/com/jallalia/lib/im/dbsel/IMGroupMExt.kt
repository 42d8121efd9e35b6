/*
 * Keeps the stored group tables in step with group data passed in by callers, as a thin layer over
 * one GroupDBManager that every method shares. createGroupList reconciles an incoming group list
 * with the stored one: groups with matching ids are updated, keeping the stored banned time and,
 * where present, the stored member ids; unknown ids are inserted; missing ones are flagged through
 * updateGroupStatus. Member data goes through addGroupMemberInfo, which saves a non-friend contact
 * record when no friend info exists and then creates or updates the member's remark row for that
 * group. addGroupMembers does the same for a batch on the IO dispatcher, sorting members into new
 * and existing sets before two bulk writes. The remaining methods pass reads, field updates and
 * deletes straight to the manager.
 */
package com.jallalia.lib.im.dbsel

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.bean.IMBeanGroupMemberRemark
import com.jallalia.lib.db.mgr.GroupDBManager
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import kotlin.time.measureTimedValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IMGroupMExt {
    /**
     * Every read, write and transaction call in this class goes through this one manager instance.
     */
    private val groupDBManager: GroupDBManager = GroupDBManager()
    /**
     * Success is reported right after addGroup with a fixed string; this method has no failure
     * callback.
     */
    fun createGroup(group: IMBeanGroup, callBack: IMDataCallBack<String>?) {
        groupDBManager.addGroup(group)
        callBack?.onSuccess("suss")
    }

    /**
     * A null list clears every stored group and returns without calling the callback. The caller's
     * list is changed: matched groups are removed from it, so afterwards it holds only groups to
     * insert.
     */
    fun createGroupList(datas: MutableList<IMBeanGroup>?, callBack: IMDataCallBack<List<IMBeanGroup>>?) {
        if (datas == null) {
            groupDBManager.delAllGroupList()
            return
        }
        val oldData = groupDBManager.groupList
        val updateData: MutableList<IMBeanGroup> = ArrayList()
        val delDatas: MutableList<Long> = arrayListOf()
        for (realmGroup: IMBeanGroup in oldData) {
            // Groups are matched by id with a linear search, so each stored group scans the whole
            // incoming list.
            val tmp: IMBeanGroup? = datas.firstOrNull { it.id == realmGroup.id }
            if (tmp != null) {
                // When the incoming group carries member objects, stored member ids are kept if
                // there are any; otherwise getMemberName rebuilds them and writes each member's
                // info.
                if (tmp.nineps != null) {
                    if (realmGroup.memberIds != null && realmGroup.memberIds?.size != 0) {
                        tmp.memberIds = realmGroup.memberIds
                    } else {
                        getMemberName(tmp)
                    }
                }
                // The stored banned time always wins over the incoming value.
                tmp.bannedTime = realmGroup.bannedTime
                updateData.add(tmp)
                // Removing the match here is what separates updates from inserts below.
                datas.remove(tmp)
            } else {
                delDatas.add(realmGroup.id)
            }
        }
        if (oldData.isEmpty()) {
            val it = datas.iterator()
            while (it.hasNext()) {
                val data = it.next()
                getMemberName(data)
            }
        }
        // Each group still in datas is new; its memberIds are rebuilt from its members, and its
        // members' info is written.
        datas.forEach { getMemberName(it) }
        Mloger.d("  群  ${updateData.size}   ${datas.size}   ${delDatas.size}")
        if (updateData.size > 0) {
            groupDBManager.updateGroupList(updateData)
        }
        if (datas.size > 0) {
            groupDBManager.createGroupList(datas)
        }
        if (delDatas.size > 0) {
            saveNotGroup(delDatas)
        }

        // The callback fires only when something changed; for example, an empty incoming list with
        // no stored groups ends here with no callback.
        if (updateData.size > 0 || datas.size > 0 || delDatas.size > 0) {
            callBack?.onSuccess(getGroupList())
        }
    }

    /**
     * Groups that are stored locally but absent from the incoming list are not deleted; each gets
     * killStatus set to false.toInt() instead.
     */
    private fun saveNotGroup(delDatas: MutableList<Long>) {
        delDatas.forEach {
            updateGroupStatus(groupId = it, killStatus = false.toInt())
        }
    }

    /**
     * Reads from the database on every call, so the result reflects writes made just before.
     */
    fun getGroupList(): List<IMBeanGroup> {
        val realmResults = groupDBManager.groupList
        Mloger.d("群列  "+realmResults.size)
        return realmResults
    }

    fun getGroupDBById(groupId: Long): IMBeanGroup? {
        return groupDBManager.getGroup(groupId = groupId)
    }

    /**
     * ownerId takes priority: if it is given, memberName and number are ignored; if both are null,
     * nothing is written.
     */
    fun updateGroupById(
        groupId: Long,
        ownerId: Long? = null,
        memberName: String? = null,
        number: Int = 0,
    ) {
        if (ownerId != null) {
            groupDBManager.updateGroup(groupId = groupId, ownerId = ownerId)
        } else if (memberName != null) {
            groupDBManager.updateGroupToMember(groupId = groupId, memberName = memberName, number = number)
        }
        return
    }

    /**
     * Sends a one-item list through the manager's bulk create-or-update path.
     */
    fun updateGroupInfo(group: IMBeanGroup) {
        groupDBManager.createOrUpdateGroupList(mutableListOf(group))
    }

    /**
     * Every field parameter defaults to null, so callers name only the fields they pass; all of
     * them are forwarded unchanged to the manager's method of the same name.
     */
    fun updateGroupStatus(groupId: Long, top: Int? = null, notice: Int? = null, groupName: String? = null, status: Int? = null, ownerId: Long? = null, killStatus: Int? = null, peopenum: Int? = null, protect: Int? = null, memberIds: ArrayList<Long>? = null, groupIcon: String? = null, bannedReason: String? = null, bannedTime: Long? = null, mangerIds: String? = null, autoRed: Int? = null, destroy: Int? = null, screen: Int? = null, lastClear: Long? = null, timerClear: Int? = null, timeTime: Int? = null, showRedAmount: Int? = null, hasGroupDes: Int? = null, hasGroupClr: Int? = null, ourPay: Int? = null, cloudPay: Int? = null, unRecvPacket: Int? = null, isManager: Int? = null, current_am: Int? = null, time_am: Long? = null, account: String? = null, superTag: Int? = null, superExpired: Long? = null, dismissStatus: Int? = null, managerAuthority: String? = null, shutUp: Int? = null, shutUpTime: Long? = null, punishment: Int? = null, knowledge: Int? = null, nameUpdate: Int? = null, groupMemberCountHide: Int? = null, albumAdminLimit: Int? = null, maxNumber: Int? = null, superMaxNumber: Int? = null, messageInterval: Int? = null, showGroupMember: Int? = null, showGroupMemberCount: Int? = null) {
        groupDBManager.updateGroupStatus(
            groupId = groupId,
            top = top,
            notice = notice,
            groupName = groupName,
            status = status,
            ownerId = ownerId,
            killStatus = killStatus,
            peopenum = peopenum,
            protect = protect,
            memberIds = memberIds,
            groupIcon = groupIcon,
            bannedReason = bannedReason,
            bannedTime = bannedTime,
            mangerIds = mangerIds,
            autoRed = autoRed,
            destroy = destroy,
            screen = screen,
            lastClear = lastClear,
            timerClear = timerClear,
            timeTime = timeTime,
            showRedAmount = showRedAmount,
            hasGroupDes = hasGroupDes,
            hasGroupClr = hasGroupClr,
            ourPay = ourPay,
            cloudPay = cloudPay,
            unRecvPacket = unRecvPacket,
            isManager = isManager,
            current_am = current_am,
            time_am = time_am,
            account = account,
            superTag = superTag,
            superExpired = superExpired,
            dismissStatus = dismissStatus,
            managerAuthority = managerAuthority,
            shutUp = shutUp,
            shutUpTime = shutUpTime,
            punishment = punishment,
            knowledge = knowledge,
            nameUpdate = nameUpdate,
            groupMemberCountHide = groupMemberCountHide,
            albumAdminLimit = albumAdminLimit,
            maxNumber = maxNumber,
            superMaxNumber = superMaxNumber,
            messageInterval = messageInterval,
            showGroupMember = showGroupMember,
            showGroupMemberCount = showGroupMemberCount
        )
    }

    /**
     * If nineps is null, memberIds is set to an empty list rather than left as it was.
     */
    private fun getMemberName(data: IMBeanGroup) {
        //遍历群内所有人姓名和头像
        val ids = ArrayList<Long>()
        data.nineps?.forEach {
            addGroupMemberInfo(it, data.id)
            ids.add(it.friendId)
        }
        data.memberIds = ids
    }

    /**
     * pendantId is passed along, but the overload it reaches does not use it.
     */
    private fun addGroupMemberInfo(it: IMBeanFriend, groupId: Long) {
        addGroupMemberInfo(
            groupId = groupId,
            contactId = it.friendId,
            userIcon = it.usericon,
            nickname = it.nickname,
            account = it.account,
            remark = it.remark,
            gender = it.gender,
            pendantId = it.pendantId,
        )
    }

    /**
     * All members are written in one transaction. Any exception skips setTransactionSuccessful and
     * is logged and rethrown. endTransaction always runs.
     */
    fun addGroupMemberInfo(data: List<IMBeanGroupMember>, groupId: Long) {
        try {
            groupDBManager.beginTransaction()
            data.forEach {
                addGroupMemberInfo(
                    groupId = groupId,
                    contactId = it.id,
                    userIcon = it.userIcon,
                    nickname = it.nickname,
                    account = it.account,
                    remark = it.remark,
                    gender = it.gender,
                )
            }
            groupDBManager.setTransactionSuccessful()
        } catch (e: java.lang.Exception) {
            Mloger.e("[addGroupMemberInfo] transaction failed for group $groupId: ${e.message}")
            throw e
        } finally {
            groupDBManager.endTransaction()
        }
    }

    /**
     * Unlike the transactional overload above, any exception here is printed and swallowed, so
     * callers never see a failure. Members with a null id are skipped.
     */
    suspend fun addGroupMembers(data: List<IMBeanGroupMember>, groupId: Long) = withContext(Dispatchers.IO) {
        val beforeTime = TimeUtils.getServerMillis()
        try {
            val newNotFriends = ArrayList<IMBeanFriend>()
            val updateNotFriends = ArrayList<IMBeanFriend>()
            val newMembers = ArrayList<Pair<Long, String>>()
            val updateMembers = ArrayList<Pair<Long, String>>()

            // Friends and remarks are loaded once and keyed by contact id, so each member needs
            // only map lookups instead of a database query.
            val allFriends = IMManagerExt.getInstance().getFriendsManager().getAllFriends().associateBy { it.friendId }
            Mloger.e("[addGroupMemberInfo][getAllFriends] ${TimeUtils.getServerMillis() - beforeTime} [size]${allFriends.size} [data]${data.size}")

            val groupMemberRemarks = groupDBManager.getGroupMemberRemarksByGroup(groupId).associateBy { it.contactId }
            Mloger.e("[addGroupMemberInfo][getGroupMemberRemarksByGroup]${TimeUtils.getServerMillis() - beforeTime} [size]${groupMemberRemarks.size} ")

            data.forEach {
                val contactId = it.id ?: return@forEach
                val existingFriend = allFriends[contactId]
                val newFriend = IMBeanFriend(
                    usericon = it.userIcon ?: "",
                    account = it.account ?: "",
                    friendId = contactId,
                    nickname = it.nickname ?: "",
                    gender = it.gender ?: 0,
                    relation = false
                )

                // Example: for members 5 and 7, where 5 is a stored friend with relation true and
                // 7 is unknown, 5 is left alone and 7 goes to newNotFriends. A stored contact with
                // relation false is rewritten with the incoming details.
                if (existingFriend != null) {
                    if (!existingFriend.relation) {
                        updateNotFriends.add(newFriend)
                    }
                } else {
                    newNotFriends.add(newFriend)
                }

                // Existing remarks are keyed by their row's dbId and new ones by contactId, so the
                // two lists hold different kinds of ids in the first slot. A null remark is stored
                // as an empty string.
                if (groupMemberRemarks.containsKey(contactId)) {
                    groupMemberRemarks[contactId]?.let { existingRemark ->
                        updateMembers.add(existingRemark.dbId to (it.remark ?: ""))
                    }
                } else {
                    newMembers.add(contactId to (it.remark ?: ""))
                }

            }
            Mloger.e("[addGroupMemberInfo]before[createOrUpdateGroupMembers] ${TimeUtils.getServerMillis() - beforeTime}")
            // Member remark rows are written before the contact records; each step's duration is
            // logged.
            measureTimedValue {
                groupDBManager.createOrUpdateGroupMembers(groupId, newMembers, updateMembers)
            }.let {
                Mloger.e("[addGroupMemberInfo][createOrUpdateGroupMembers][groupMemberDuration]${it.duration} [newMembers]${newMembers.size} [updateMembers]${updateMembers.size}")
            }
            measureTimedValue {
                com.jallalia.lib.im.IMFriendsManager.getInstance().saveGroupMemberNotFriends(newNotFriends, updateNotFriends)
            }.let {
                Mloger.e("[addGroupMemberInfo][createOrUpdateGroupMembers][saveGroupMemberNotFriends]${it.duration} [newNotFriends]${newNotFriends.size} [updateNotFriends]${updateNotFriends.size}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun addGroupMemberInfo(groupId: Long, contactId: Long?, userIcon: String?, nickname: String?, account: String?, remark: String?, gender: Int?, pendantId: Int? = null) {
        // A contact record is saved only when getFriendInfo returns null, so existing friend data
        // is never overwritten here. A null contactId is looked up as 0L, but the remark step
        // below then returns early.
        com.jallalia.lib.im.IMFriendsManager.getInstance().getFriendInfo(contactId ?: 0L) ?: com.jallalia.lib.im.IMFriendsManager.getInstance().saveGroupMemberNotFriend(contactId = contactId ?: 0L, userIcon = userIcon ?: "", nickname = nickname ?: "", account = account ?: "",gender=gender ?: 0)
        //群成员备注
        createOrUpdateGroupMemberRemark(groupId, contactId, remark)
    }

    /**
     * Creates the remark row or updates it, depending on whether one already exists for this group
     * and contact; a null remark is stored as "".
     */
    fun createOrUpdateGroupMemberRemark(groupId: Long, contactId: Long?, remark: String?) {
        contactId ?: return
        val dbRemark = getGroupMemberRemark(groupId, contactId)
        if (dbRemark != null) {
            groupDBManager.updateGroupMemberRemark(groupId = groupId, contactId = contactId, remark = remark ?: "")
        } else {
            groupDBManager.createGroupMember(groupId = groupId, contactId = contactId, remark = remark ?: "")
        }
    }

    fun getGroupMemberRemarkByContactIds(groupId: Long, contactIds: String): List<IMBeanGroupMemberRemark> {
        return groupDBManager.getGroupMemberRemarks(groupId, contactIds)
    }

    fun getGroupMemberRemark(groupId: Long, contactId: Long): IMBeanGroupMemberRemark? {
        return groupDBManager.getGroupMemberRemark(groupId, contactId)
    }

    fun delGroupMemeberRemark(groupId: Long, contactId: Long) {
        groupDBManager.delGroupMemeberRemark(groupId = groupId, contactId = contactId)
    }

    /**
     * A null or empty id string skips the delete, which also keeps the !! below from throwing.
     */
    fun delGroupMemeberRemarkByIds(groupId: Long, contactIds: String?) {
        if (!TextUtils.isEmpty(contactIds)) {
            groupDBManager.delGroupMemeberRemarkByIds(groupId = groupId, contactIds = contactIds!!)
        }
    }

    fun delGroupAllMemberRemark(groupId: Long) {
        groupDBManager.delGroupAllMemberRemark(groupId = groupId)
    }

    fun delGroupById(groupId: Long) {
        groupDBManager.delGroupById(groupId = groupId)
    }
}
