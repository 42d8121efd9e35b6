/*
 * Reads and writes groups in im_group, one row per group id, and member remarks in
 * im_group_member, one row per group and contact. Whole-group writes go through groupValues, which
 * maps every IMBeanGroup field to its column, and the list writes wrap their loops in
 * inTransaction so each list commits as one unit. Partial changes go through updateGroup,
 * updateGroupToMember and updateGroupStatus, which touch only the columns they name. Remark
 * lookups and deletes by several contacts take a comma-separated id string, which idList turns
 * into bound SQL arguments.
 */
package com.jallalia.lib.db.mgr

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMemberRemark
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.GroupMemberRemarkRowParser
import com.jallalia.lib.db.parser.GroupRowParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

/**
 * 群和群成员备注：im_group（一群一行），im_group_member（每个群内每个成员一行备注）
 */
class GroupDBManager : BaseDBManager() {

    /**
     * Queried anew on each read, in no set order; an empty table gives an empty list.
     */
    val groupList: List<IMBeanGroup>
        get() = db.select("im_group").parseList(GroupRowParser())

    /**
     * id is the primary key, so at most one row matches; parseOpt gives null when none does.
     */
    fun getGroup(groupId: Long): IMBeanGroup? {
        return db.rawQuery("select * from im_group where id = ?", arrayOf("$groupId"))
            .use { it.parseOpt(GroupRowParser()) }
    }

    /**
     * Goes through the upsert, so a group already stored is overwritten rather than inserted
     * again.
     */
    fun addGroup(group: IMBeanGroup) {
        createOrUpdateGroupList(listOf(group))
    }

    /**
     * Plain inserts only: a group whose id is already stored is not updated here;
     * createOrUpdateGroupList handles that case.
     */
    fun createGroupList(datas: List<IMBeanGroup>) {
        inTransaction {
            datas.forEach { db.insert("im_group", *groupValues(it)) }
        }
    }

    /**
     * Every column is written from the group, as it came from the server.
     */
    fun updateGroupList(datas: List<IMBeanGroup>) {
        // A group with no stored row is skipped, because the update matches by id and inserts
        // nothing.
        inTransaction {
            datas.forEach { db.update("im_group", *groupValues(it)).whereArgs("id = ?", "${it.id}").exec() }
        }
    }

    /**
     * The existence check runs per group inside the same transaction. A group listed twice is
     * inserted the first time, then updated with the later values.
     */
    fun createOrUpdateGroupList(datas: List<IMBeanGroup>) {
        inTransaction {
            datas.forEach {
                if (getGroup(it.id) == null) {
                    db.insert("im_group", *groupValues(it))
                } else {
                    db.update("im_group", *groupValues(it)).whereArgs("id = ?", "${it.id}").exec()
                }
            }
        }
    }

    /**
     * Remarks in im_group_member are left as they are; delGroupAllMemberRemark clears them per
     * group.
     */
    fun delAllGroupList() {
        db.delete("im_group")
    }

    fun delGroupById(groupId: Long) {
        db.delete("im_group", "id = ?", "$groupId")
    }

    /**
     * Changes only owner; mangerIds and isManager are left for updateGroupStatus.
     */
    fun updateGroup(groupId: Long, ownerId: Long) {
        db.update("im_group", "owner" to ownerId).whereArgs("id = ?", "$groupId").exec()
    }

    // memberName: 成员名拼接，number: 群人数
    fun updateGroupToMember(groupId: Long, memberName: String, number: Int) {
        // memberName is written only here and by the whole-group writes; updateGroupStatus has no
        // parameter for it.
        db.update("im_group", "memberName" to memberName, "peoplenum" to number)
            .whereArgs("id = ?", "$groupId").exec()
    }

    /**
     * Writes only the arguments given as non-null; with none, nothing is written.
     */
    fun updateGroupStatus(groupId: Long, top: Int? = null, notice: Int? = null, groupName: String? = null, status: Int? = null, ownerId: Long? = null, killStatus: Int? = null, peopenum: Int? = null, protect: Int? = null, memberIds: ArrayList<Long>? = null, groupIcon: String? = null, bannedReason: String? = null, bannedTime: Long? = null, mangerIds: String? = null, autoRed: Int? = null, destroy: Int? = null, screen: Int? = null, lastClear: Long? = null, timerClear: Int? = null, timeTime: Int? = null, showRedAmount: Int? = null, hasGroupDes: Int? = null, hasGroupClr: Int? = null, ourPay: Int? = null, cloudPay: Int? = null, unRecvPacket: Int? = null, isManager: Int? = null, current_am: Int? = null, time_am: Long? = null, account: String? = null, superTag: Int? = null, superExpired: Long? = null, dismissStatus: Int? = null, managerAuthority: String? = null, shutUp: Int? = null, shutUpTime: Long? = null, punishment: Int? = null, knowledge: Int? = null, nameUpdate: Int? = null, groupMemberCountHide: Int? = null, albumAdminLimit: Int? = null, maxNumber: Int? = null, superMaxNumber: Int? = null, messageInterval: Int? = null, showGroupMember: Int? = null, showGroupMemberCount: Int? = null) {
        // Each pair uses the column name even where the parameter is named differently, e.g.
        // peopenum goes to peoplenum and lastClear to last_clear. Example: updateGroupStatus(9,
        // top = 1, memberIds = arrayListOf(3L, 4L)) keeps two pairs and writes top = 1 and
        // memberIds = "3,4" on group 9. A column cannot be set to null here, since null means
        // leave it.
        val values = listOf(
            "top" to top, "notice" to notice, "groupname" to groupName, "status" to status,
            "owner" to ownerId, "killStatus" to killStatus, "peoplenum" to peopenum, "protect" to protect,
            "memberIds" to memberIds?.joinToString(","), "groupicon" to groupIcon,
            "bannedReason" to bannedReason, "bannedTime" to bannedTime, "mangerIds" to mangerIds,
            "autoRed" to autoRed, "destroy" to destroy, "screen" to screen, "last_clear" to lastClear,
            "timer_clear" to timerClear, "timeTime" to timeTime, "showRedAmount" to showRedAmount,
            "hasGroupDes" to hasGroupDes, "hasGroupClr" to hasGroupClr, "ourPay" to ourPay,
            "cloudPay" to cloudPay, "unRecvPacket" to unRecvPacket, "isManager" to isManager,
            "current_am" to current_am, "time_am" to time_am, "account" to account,
            "superTag" to superTag, "superExpired" to superExpired, "dismissStatus" to dismissStatus,
            "managerAuthority" to managerAuthority, "shutUp" to shutUp, "shutUpTime" to shutUpTime,
            "punishment" to punishment, "knowledge" to knowledge, "nameUpdate" to nameUpdate,
            "groupMemberCountHide" to groupMemberCountHide, "albumAdminLimit" to albumAdminLimit,
            "maxNumber" to maxNumber, "superMaxNumber" to superMaxNumber,
            "messageInterval" to messageInterval, "showGroupMember" to showGroupMember,
            "showGroupMemberCount" to showGroupMemberCount
        ).filter { it.second != null }
        if (values.isNotEmpty()) {
            db.update("im_group", *values.toTypedArray()).whereArgs("id = ?", "$groupId").exec()
        }
    }

    fun getGroupMemberRemarksByGroup(groupId: Long): List<IMBeanGroupMemberRemark> {
        // Every remark stored for the group, in no set order.
        return db.rawQuery("select * from im_group_member where groupId = ?", arrayOf("$groupId"))
            .use { it.parseList(GroupMemberRemarkRowParser()) }
    }

    // contactIds: 逗号分隔的成员ID
    fun getGroupMemberRemarks(groupId: Long, contactIds: String): List<IMBeanGroupMemberRemark> {
        // Each numeric id is bound as its own argument. For example, "7,8" gives the clause
        // contactId in (?,?) with the arguments [groupId, "7", "8"].
        val ids = idList(contactIds)
        return db.rawQuery(
            "select * from im_group_member where groupId = ? and contactId in (${ids.joinToString(",") { "?" }})",
            arrayOf("$groupId", *ids)
        ).use { it.parseList(GroupMemberRemarkRowParser()) }
    }

    fun getGroupMemberRemark(groupId: Long, contactId: Long): IMBeanGroupMemberRemark? {
        // parseOpt gives null when the pair has no remark and accepts at most one matching row.
        return db.rawQuery(
            "select * from im_group_member where groupId = ? and contactId = ?",
            arrayOf("$groupId", "$contactId")
        ).use { it.parseOpt(GroupMemberRemarkRowParser()) }
    }

    /**
     * Inserts without looking for an existing row of the pair; for a pair already stored,
     * updateGroupMemberRemark changes the remark instead.
     */
    fun createGroupMember(groupId: Long, contactId: Long, remark: String) {
        db.insert("im_group_member", "groupId" to groupId, "contactId" to contactId, "remark" to remark)
    }

    fun updateGroupMemberRemark(groupId: Long, contactId: Long, remark: String) {
        // Changes every row of the pair and inserts nothing when none exists.
        db.update("im_group_member", "remark" to remark)
            .whereArgs("groupId = ? and contactId = ?", "$groupId", "$contactId").exec()
    }

    /**
     * newMembers are (contactId, remark) to insert; updateMembers are (row dbId, remark) to
     * update. All are written in one transaction.
     */
    fun createOrUpdateGroupMembers(groupId: Long, newMembers: List<Pair<Long, String>>, updateMembers: List<Pair<Long, String>>) {
        inTransaction {
            newMembers.forEach { (contactId, remark) -> createGroupMember(groupId, contactId, remark) }
            // These updates match the row id alone, so groupId does not limit them.
            updateMembers.forEach { (dbId, remark) ->
                db.update("im_group_member", "remark" to remark).whereArgs("id = ?", "$dbId").exec()
            }
        }
    }

    fun delGroupMemeberRemark(groupId: Long, contactId: Long) {
        db.delete("im_group_member", "groupId = ? and contactId = ?", "$groupId", "$contactId")
    }

    fun delGroupMemeberRemarkByIds(groupId: Long, contactIds: String) {
        // Uses the same id parsing as getGroupMemberRemarks, so non-numeric entries are dropped
        // instead of failing the delete.
        val ids = idList(contactIds)
        db.delete("im_group_member", "groupId = ? and contactId in (${ids.joinToString(",") { "?" }})", "$groupId", *ids)
    }

    fun delGroupAllMemberRemark(groupId: Long) {
        // Removes only the group's remarks; its im_group row stays.
        db.delete("im_group_member", "groupId = ?", "$groupId")
    }

    // "1, 2,x" gives ["1", "2"]: only numeric ids are kept.
    private fun idList(contactIds: String): Array<String> =
        contactIds.split(",").mapNotNull { it.trim().toLongOrNull()?.toString() }.toTypedArray()

    /**
     * Begin, mark and end each ask getDB for the database, which returns the same open one while
     * the same user stays signed in. If block throws, setTransactionSuccessful is skipped and
     * endTransaction in finally rolls back every write of block; the exception still propagates.
     */
    private fun inTransaction(block: () -> Unit) {
        try {
            beginTransaction()
            block()
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    /**
     * Every field goes into the array, nulls included, unlike updateGroupStatus, which drops them.
     * id is included too, but the update's where clause matches that same id. memberIds is stored
     * comma-joined, e.g. [10, 11] as "10,11".
     */
    private fun groupValues(group: IMBeanGroup): Array<Pair<String, Any?>> = with(group) {
        arrayOf(
            "id" to id, "groupname" to groupname, "groupicon" to groupicon, "owner" to owner,
            "status" to status, "top" to top, "notice" to notice, "killStatus" to killStatus,
            "peoplenum" to peoplenum, "protect" to protect, "memberIds" to memberIds?.joinToString(","),
            "memberName" to memberName, "bannedReason" to bannedReason, "bannedTime" to bannedTime,
            "mangerIds" to mangerIds, "autoRed" to autoRed, "destroy" to destroy, "screen" to screen,
            "last_clear" to last_clear, "timer_clear" to timer_clear, "timeTime" to timeTime,
            "showRedAmount" to showRedAmount, "hasGroupDes" to hasGroupDes, "hasGroupClr" to hasGroupClr,
            "ourPay" to ourPay, "cloudPay" to cloudPay, "unRecvPacket" to unRecvPacket,
            "isManager" to isManager, "current_am" to current_am, "time_am" to time_am,
            "account" to account, "superTag" to superTag, "superExpired" to superExpired,
            "dismissStatus" to dismissStatus, "managerAuthority" to managerAuthority, "shutUp" to shutUp,
            "shutUpTime" to shutUpTime, "punishment" to punishment, "knowledge" to knowledge,
            "nameUpdate" to nameUpdate, "groupMemberCountHide" to groupMemberCountHide,
            "albumAdminLimit" to albumAdminLimit, "maxNumber" to maxNumber,
            "superMaxNumber" to superMaxNumber, "messageInterval" to messageInterval,
            "showGroupMember" to showGroupMember, "showGroupMemberCount" to showGroupMemberCount
        )
    }
}
