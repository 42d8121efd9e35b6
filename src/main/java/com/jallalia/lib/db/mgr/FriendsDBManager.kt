/*
 * Reads and writes two local tables: im_friend for contacts and im_friend_apply for friend
 * requests. It turns IMBeanFriend and IMBeanFriendApply objects into column pairs and parses rows
 * back with the row parsers. Most calls go through the nullable newDB, so when it is null, reads
 * fall back to an empty list, null or 0, and writes do nothing; the relation-clearing and delete
 * methods use db directly. Bulk writes wrap per-row calls in one transaction, and filters are
 * built by putting ids straight into the SQL text.
 */
package com.jallalia.lib.db.mgr

import android.content.ContentValues
import android.text.TextUtils

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanFriendApply
import com.jallalia.lib.db.core.delete
import com.jallalia.lib.db.core.insert
import com.jallalia.lib.db.core.select
import com.jallalia.lib.db.core.update
import com.jallalia.lib.db.mgr.base.BaseDBManager
import com.jallalia.lib.db.parser.FriendApplyRowParser
import com.jallalia.lib.db.parser.FriendRowParser
import com.jallalia.lib.db.parser.StringRowParse
import com.jallalia.lib.extend.toInt

import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

open class FriendsDBManager : BaseDBManager() {
    // 获取本地朋友数据
    fun getFriends(): List<IMBeanFriend> {
        // Only rows whose relation column equals the integer form of true are returned, so
        // contacts reset by delFriendList or delFriendRelation are left out; getAllFriends below
        // drops this filter.
        return newDB?.select("im_friend")
            ?.whereArgs("relation = ${true.toInt()}")
            ?.parseList(FriendRowParser()) ?: ArrayList()
    }

    /**
     *获取本地包含好友，黑名单，陌生人数据
     */
    fun getAllFriends(): List<IMBeanFriend> {
        return newDB?.select("im_friend")
            ?.parseList(FriendRowParser()) ?: ArrayList()
    }

    /**
     * Upserts each friend: getFriend looks up the id first, then createFriend inserts a missing
     * row or updateFriend overwrites an existing one. A list with a repeated id therefore inserts
     * once and then updates with the later copy.
     */
    fun createFriendList(datas: List<IMBeanFriend>) {
        // The loop runs in one transaction. If any step throws, setTransactionSuccessful is
        // skipped and the exception is caught without rethrow, while endTransaction in finally
        // still closes the transaction, so the caller returns normally either way.
        try {
            newDB?.beginTransaction()
            datas.forEach { friend ->
                if (getFriend(friend.friendId) == null)
                    createFriend(friend)
                else
                    updateFriend(friend)
            }
            newDB?.setTransactionSuccessful()
        } catch (e: Exception) {
        } finally {
            newDB?.endTransaction()
        }
    }

    /**
     * Writes a new row keyed by friendId, with updatetime set to the current clock. The notice and
     * top columns are not inserted, so they only get values from updateFriend or
     * updateFriendStatus.
     */
    fun createFriend(friend: IMBeanFriend) {
        newDB?.insert(
            "im_friend",
            "id" to friend.friendId,
            "remark" to friend.remark,
            "account" to friend.account,
            "nickName" to friend.nickname,
            "icon" to friend.usericon,
            "gender" to friend.gender,
            "relation" to friend.relation.toInt(),
            "updatetime" to System.currentTimeMillis(),
            "screen" to friend.screen,
            "destroy" to friend.destroy,
            "clearUpdateTime" to friend.clearUpdateTime,
            "clearTime" to friend.clearTime,
            "clearSwitch" to friend.clearSwitch,
            "riskStatus" to friend.riskStatus,
            "riskTime" to friend.riskTime,
            "isBlack" to friend.isblack,
            "private_conversation" to friend.privateConversation,
            "private_time" to friend.privateTime,
            "friend_star_friend_time" to friend.loveStar,
            "vip" to friend.vip,
            "vip_expire_time" to friend.vipExpireTime,
            "vip_color" to friend.vipColor,
            "vip_experience" to friend.vipExperience,
            "vip_pendant" to friend.pendantId,
            "conceal_account" to friend.concealAccount,
            "sign_type" to friend.signType,
            "l_punishment" to friend.lPunishment,
            "r_punishment" to friend.rPunishment,
            "remark_icon" to friend.remarkIcon,
            "friend_log_out" to friend.logOut
        )
    }

    /**
     * 用传入的好友数据更新该好友的全部字段
     */
    fun updateFriend(friend: IMBeanFriend) {
        // Overwrites every listed column of the row whose id matches, so fields left at their
        // defaults in the bean replace stored values; updateFriendStatus handles partial changes.
        // The updatetime column is refreshed on each call.
        newDB?.update(
            "im_friend",
            "remark" to friend.remark,
            "updatetime" to System.currentTimeMillis(),
            "nickName" to friend.nickname,
            "relation" to friend.relation,
            "account" to friend.account,
            "notice" to friend.notice,
            "top" to friend.top,
            "gender" to friend.gender,
            "icon" to friend.usericon,
            "screen" to friend.screen,
            "destroy" to friend.destroy,
            "isBlack" to friend.isblack,
            "clearUpdateTime" to friend.clearUpdateTime,
            "clearTime" to friend.clearTime,
            "clearSwitch" to friend.clearSwitch,
            "riskStatus" to friend.riskStatus,
            "riskTime" to friend.riskTime,
            "private_conversation" to friend.privateConversation,
            "private_time" to friend.privateTime,
            "friend_star_friend_time" to friend.loveStar,
            "vip" to friend.vip,
            "vip_expire_time" to friend.vipExpireTime,
            "vip_color" to friend.vipColor,
            "vip_experience" to friend.vipExperience,
            "vip_pendant" to friend.pendantId,
            "conceal_account" to friend.concealAccount,
            "sign_type" to friend.signType,
            "l_punishment" to friend.lPunishment,
            "r_punishment" to friend.rPunishment,
            "remark_icon" to friend.remarkIcon,
            "friend_log_out" to friend.logOut
        )?.whereArgs("id = ${friend.friendId}")?.exec()
    }

    /**
     * Unlike createFriendList, nothing is inserted here, so a friend whose id has no row matches
     * nothing and is passed over; exceptions are swallowed the same way.
     */
    fun updateFriendList(datas: List<IMBeanFriend>) {
        try {
            newDB?.beginTransaction()
            datas.forEach { friend ->
                updateFriend(friend)
            }
            newDB?.setTransactionSuccessful()
        } catch (e: Exception) {
        } finally {
            newDB?.endTransaction()
        }
    }

    //删除好友和黑名单的关系-->就是修改relation字段为false
    fun delFriendList(list: MutableList<Long>) {
        // The ids are comma-joined into the IN clause, e.g. [3, 7] gives "id in(3,7)". The rows
        // stay in the table, and getAllFriends still returns them.
        db.update("im_friend", "relation" to false.toInt())
            .whereArgs("id in(${TextUtils.join(",", list)})")
            .exec()
    }

    /**
     * Besides the relation flag, this resets screen and destroy and empties remark, sensitive_word
     * and remark_icon, but keeps the row itself.
     */
    fun delFriendRelation(contactId: Long) {
        db.update(
            "im_friend",
            "relation" to false.toInt(),
            "screen" to false.toInt(),
            "destroy" to 0,
            "remark" to "",
            "sensitive_word" to "",
            "remark_icon" to ""
        ).whereArgs("id = $contactId").exec()
    }

    fun delAllFriendList() {
        db.delete("im_friend")
    }

    /**
     * Removes the row itself, unlike delFriendRelation, so getAllFriends no longer sees this
     * contact.
     */
    fun delFriendById(contactId: Long) {
        db.delete("im_friend", "id = $contactId")
    }

    // 根据id获取单个朋友数据
    fun getFriend(friendId: Long?): IMBeanFriend? {
        // The id is put into the SQL text as it is, so a null friendId becomes "id = null", which
        // SQL matches against no row. parseOpt then yields null, which createFriendList treats as
        // a missing row.
        return newDB?.select("im_friend")?.whereArgs("id = $friendId")?.parseOpt(FriendRowParser())
    }

    /**
     * Each comma-separated piece is trimmed of spaces, then of single quotes, and kept only if it
     * parses as a Long. For example, "'5', 9,abc" becomes "5,9"; if nothing survives, the clause
     * is "id in ()".
     */
    fun getFriendByIdList(friendIds: String): List<IMBeanFriend> {
        // 只保留数字ID再拼接进SQL
        val safeIds = friendIds.split(",")
            .mapNotNull { it.trim().trim('\'').toLongOrNull() }
            .joinToString(",")
        return newDB?.select("im_friend")?.whereArgs("id in ($safeIds)")?.parseList(FriendRowParser()) ?: emptyList()
    }

    /**
     * 获取有查阅限制类型的好友
     */
    fun getSecretFriends(): MutableList<IMBeanFriend>? {
        // Returns null rather than an empty list when newDB is null, unlike getFriends, so callers
        // must handle both; the parsed list is converted to a MutableList.
        return newDB?.select("im_friend")
            ?.whereArgs("private_conversation = 1 and relation = ${true.toInt()}")
            ?.parseList(FriendRowParser())?.toMutableList()
    }

    /**
     * @param friendId 好友ID
     * 查询friend id是否为限制查阅类型的好友
     */
    fun isSecretFriend(friendId: Long): IMBeanFriend? {
        // Returns the row only when all three conditions hold: a matching id, private_conversation
        // = 1 and a current relation. Otherwise it returns null, so a non-null result means a
        // current friend with restricted viewing.
        return newDB?.select("im_friend")
            ?.whereArgs("id = $friendId and private_conversation = 1 and relation = ${true.toInt()}")
            ?.parseOpt(FriendRowParser())
    }

    /**
     * 更新用户状态，不要使用updateFriend，否则用户可能会被设置成黑名单等状态
     */
    fun updateFriendStatus(
        friendId: Long,//朋友ID
        top: Int? = null,//是否置顶会话
        notice: Int? = null,//消息免打扰=1，消息提醒=0
        usericon: String? = null,//用户头像
        nickname: String? = null,//用户昵称
        remark: String? = null,//对朋友的备注
        gender: Int? = null,//用户性别
        account: String? = null,//用户账号
        relation: Boolean? = null,//是否是好友关系
        destroy: Int? = null,//是否是闪现类型应用：true，false
        screen: Int? = null,//是否是截屏类型应用：true，false
        clearTime: Int? = null,//清屏时长
        clearSwitch: Int? = null,//可清屏开关
        clearUpdateTime: Long? = null,//清屏时长更新时间
        riskStatus: Int? = null,//风险通信状态
        riskTime: Long? = null,//风险通信修改时间
        isBlack: Int? = null,//是否是黑名单
        privateConversation: Int? = null,//限制查阅
        privateTime: Long? = null,//限制查阅时间
        loveStar: Long? = null,
        vip: Int? = null,
        vipExpireTime: Long? = null,
        vipColor: Int? = null,
        vipExperience: String? = null,
        pendantId: Int? = null,
        concealAccount: Int? = null,
        signType: Int? = null,
        lPunishment: Int? = null, rPunishment: Int? = null,
        remarkIcon: String? = null,
        logOut: Int? = null,
    ) {
        // Only non-null arguments get a column. For example, updateFriendStatus(8, top = 1)
        // changes just the top column of row 8 and leaves every other column, updatetime included,
        // as stored.
        val value = ContentValues()
        top?.let {
            value.put("top", it)
        }
        notice?.let {
            value.put("notice", it)
        }
        usericon?.let {
            value.put("icon", it)
        }
        nickname?.let {
            value.put("nickName", it)
        }
        remark?.let {
            value.put("remark", it)
        }
        gender?.let {
            value.put("gender", it)
        }
        account?.let {
            value.put("account", it)
        }
        // The Boolean is stored through toInt, the same conversion that the relation filters in
        // getFriends and getSecretFriends compare against.
        relation?.let {
            value.put("relation", it.toInt())
        }
        destroy?.let {
            value.put("destroy", it)
        }
        screen?.let {
            value.put("screen", it)
        }
        isBlack?.let {
            value.put("isBlack", it)
        }
        clearTime?.let {
            value.put("clearTime", it)
        }
        clearSwitch?.let {
            value.put("clearSwitch", it)
        }
        clearUpdateTime?.let {
            value.put("clearUpdateTime", it)
        }
        riskStatus?.let {
            value.put("riskStatus", it)
        }
        riskTime?.let {
            value.put("riskTime", it)
        }
        privateConversation?.let {
            value.put("private_conversation", it)
        }
        privateTime?.let {
            value.put("private_time", it)
        }
        loveStar?.let {
            value.put("friend_star_friend_time", it)
        }
        vip?.let {
            value.put("vip", it)
        }
        vipExpireTime?.let {
            value.put("vip_expire_time", it)
        }
        vipColor?.let {
            value.put("vip_color", it)
        }
        vipExperience?.let {
            value.put("vip_experience", it)
        }
        pendantId?.let {
            value.put("vip_pendant", it)
        }
        concealAccount?.let {
            value.put("conceal_account", it)
        }
        signType?.let {
            value.put("sign_type", it)
        }
        lPunishment?.let {
            value.put("l_punishment", it)
        }
        rPunishment?.let {
            value.put("r_punishment", it)
        }
        remarkIcon?.let {
            value.put("remark_icon", it)
        }
        logOut?.let {
            value.put("friend_log_out", it)
        }
        // When every optional argument is null, the values are empty and the update call is
        // skipped entirely.
        if (value.size() > 0) {
            newDB?.update("im_friend", value, "id=$friendId", null)
        }
    }

    /**
     * 保存验证消息
     */
    fun saveFriendApply(bean: IMBeanFriendApply): Long {
        // Returns whatever the insert call returns, or 0L when newDB is null.
        return newDB?.insert(
            "im_friend_apply",
            "contactId" to bean.contactId,
            "nickName" to bean.nickname,
            "createtime" to bean.createTime,
            "icon" to bean.usericon,
            "status" to bean.status,
            "way" to bean.way,
            "readStatus" to bean.readStatus,
            "request_type" to bean.requestType,
            "method" to bean.method,
            "who_share" to bean.whoShare,
            "bubble_id" to bean.bubbleId
        ) ?: 0L
    }

    /**
     * 根据id获取单个朋友申请数据
     */
    fun getFriendApply(contactId: Long): IMBeanFriendApply? {
        // Matches on contactId; parseOpt returns null when no request from that contact is stored.
        return newDB?.select("im_friend_apply")?.whereArgs("contactId = $contactId")?.parseOpt(FriendApplyRowParser())
    }

    fun getFriendApply(): List<IMBeanFriendApply> {
        // Lists every request, newest createtime first. The lastTime argument of updateFriendApply
        // writes createtime, so it can move a request within this order.
        return newDB?.select("im_friend_apply")?.orderBy(
            "createtime",
            SqlOrderDirection.DESC
        )
            ?.parseList(FriendApplyRowParser()) ?: emptyList()
    }

    /**
     * 更新好友申请的读取或未读
     */
    fun updateFriendApply(
        contactId: Long,
        status: Int? = null,
        redStatus: Int? = null,
        method: String? = null,
        lastTime: Long? = null,
        way: String? = null,
        whoShare: String? = null,
        bubbleId: Int? = null
    ) {
        // Follows the same partial-update pattern as updateFriendStatus, with redStatus going into
        // readStatus and lastTime into createtime.
        val value = ContentValues()
        status?.let {
            value.put("status", it)
        }
        redStatus?.let {
            value.put("readStatus", it)
        }
        method?.let {
            value.put("method", it)
        }
        lastTime?.let {
            value.put("createtime", it)
        }
        way?.let {
            value.put("way", it)
        }
        whoShare?.let {
            value.put("who_share", it)
        }
        bubbleId?.let {
            value.put("bubble_id", it)
        }
        // The filter is contactId rather than a row id, so every request row from this contact is
        // updated.
        newDB?.update("im_friend_apply", value, "contactId=$contactId", null)
    }

    //根据好友ID删除好友验证表中的数据
    fun delFriendApplyById(contactId: Long) {
        newDB?.delete("im_friend_apply", "contactId = $contactId")
    }

    /**
     * 查询好友申请未读消息数
     */
    fun getFriendApplayUnRead(): Int {

        // Counts requests whose readStatus is 1 by parsing all such rows and taking the list size.
        // Here 1 marks unread, and the 0 written by setFriendApplyRead marks read.
        return newDB?.select("im_friend_apply")?.whereArgs("readStatus =1")
            ?.parseList(FriendApplyRowParser())?.size ?: 0
    }

    fun setFriendApplyRead() {
        // No whereArgs is added, so the update carries no row filter and sets readStatus to 0
        // across the request table; after that, getFriendApplayUnRead reports 0.
        newDB?.update("im_friend_apply", "readStatus" to 0)?.exec()
    }

    //查询好友的sensitive_word字段
    fun getFriendSensitiveWord(contactId: Long): String? {
        // Only the sensitive_word column is selected and read through StringRowParse; parseOpt
        // gives null when no row has this id.
        return newDB?.select("im_friend", "sensitive_word")
            ?.whereArgs("id = $contactId")?.parseOpt(StringRowParse("sensitive_word"))
    }

    //更新好友的sensitive_word字段
    fun updateFriendSensitiveWord(contactId: Long, alreadyShowStr: String) {
        // Replaces the stored string whole rather than appending to it; delFriendRelation empties
        // it again.
        newDB?.update("im_friend", "sensitive_word" to alreadyShowStr)
            ?.whereArgs("id = $contactId")?.exec()
    }
}
