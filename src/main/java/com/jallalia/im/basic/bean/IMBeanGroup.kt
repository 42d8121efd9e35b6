/*
 * Holds one group's settings and state as Gson reads them from the server's JSON, with each field
 * mapped by its SerializedName key. The class has a no-argument constructor, so Gson starts from
 * the field initializers. A key missing from the JSON therefore keeps its default: killStatus
 * stays 1 and the lists stay null. lastActionTime is transient, so both Gson and Java
 * serialization skip it, and it comes back as 0 after either. isSuper and superAccount are
 * computed from superTag and account and have no backing field, so Gson neither reads nor writes
 * them.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A group as the server sends it (group/pullGroup, group/groupInfo) and as the im_group table
 * keeps it. nineps (the first members, for the avatar) only comes from the server; the table keeps
 * their ids in memberIds.
 */
class IMBeanGroup : Serializable {
    /**
     * Gson accepts either "id" or "group_id" when reading, but always writes the key "id".
     */
    @SerializedName(value = "id", alternate = ["group_id"])
    var id: Long = 0

    /** When the group's chat last had a message (not stored; IMGroupManager.getGroupList sets it). */
    @Transient
    var lastActionTime: Long = 0

    @SerializedName("group_name")
    var groupname: String = ""

    /**
     * The group's picture arrives under the key "avatar", not under the property's own name.
     */
    @SerializedName("avatar")
    var groupicon: String = ""

    //群主ID
    @SerializedName("owner")
    var owner: Long = 0

    @SerializedName("status")
    var status: Int = 0

    //会话置顶
    @SerializedName("top")
    var top: Int = 0

    //消息免打扰
    @SerializedName("notice")
    var notice: Int = 0

    //1 在群内，0 已不在群内
    @SerializedName("kill_status")
    var killStatus: Int = 1

    @SerializedName("people_num")
    var peoplenum: Int = 0

    @SerializedName("protect")
    var protect: Int = 0

    /**
     * Stays null when the JSON has no nineps key, so readers must handle null as well as an empty
     * list.
     */
    @SerializedName("nineps")
    var nineps: List<IMBeanFriend>? = null

    /**
     * Null, not an empty list, when member_ids is absent from the JSON.
     */
    @SerializedName("member_ids")
    var memberIds: ArrayList<Long>? = null

    //群成员名拼接
    @SerializedName("member_name")
    var memberName: String = ""

    @SerializedName("banned_reason")
    var bannedReason: String = ""

    @SerializedName("banned_time")
    var bannedTime: Long = 0

    //管理员ID，逗号分隔
    @SerializedName("manager_ids")
    var mangerIds: String? = null

    @SerializedName("auto_red")
    var autoRed: Int = 0

    @SerializedName("destroy")
    var destroy: Int = 0

    @SerializedName("screen")
    var screen: Int = 0

    @SerializedName("last_clear")
    var last_clear: Long = 0

    @SerializedName("timer_clear")
    var timer_clear: Int = 0

    @SerializedName("time_time")
    var timeTime: Int = 0

    @SerializedName("show_red_amount")
    var showRedAmount: Int = 0

    @SerializedName("has_group_des")
    var hasGroupDes: Int = 0

    @SerializedName("has_group_clr")
    var hasGroupClr: Int = 0

    @SerializedName("our_pay")
    var ourPay: Int = 0

    @SerializedName("cloud_pay")
    var cloudPay: Int = 0

    @SerializedName("un_recv_packet")
    var unRecvPacket: Int = 0

    @SerializedName("is_manager")
    var isManager: Int = 0

    @SerializedName("current_am")
    var current_am: Int = 0

    @SerializedName("time_am")
    var time_am: Long = 0

    /**
     * superAccount returns this same value, so setting account changes both.
     */
    @SerializedName("account")
    var account: String = ""

    @SerializedName("super_tag")
    var superTag: Int = 0

    @SerializedName("super_expired")
    var superExpired: Long = 0

    /** A super group (super_tag 1). */
    val isSuper: Boolean get() = superTag == 1

    @SerializedName("dismiss_status")
    var dismissStatus: Int = 0

    @SerializedName("manager_authority")
    var managerAuthority: String = ""

    @SerializedName("shut_up")
    var shutUp: Int = 0

    @SerializedName("shut_up_time")
    var shutUpTime: Long = 0

    @SerializedName("punishment")
    var punishment: Int = 0

    @SerializedName("knowledge")
    var knowledge: Int = 0

    @SerializedName("name_update")
    var nameUpdate: Int = 0

    //1 隐藏群成员数
    @SerializedName("member_count_hide")
    var groupMemberCountHide: Int = 0

    //1 只有群主和管理员能操作群相册
    @SerializedName("album_admin_limit")
    var albumAdminLimit: Int = 0

    @SerializedName("max_number")
    var maxNumber: Int = 0

    @SerializedName("super_max_number")
    var superMaxNumber: Int = 0

    @SerializedName("message_interval")
    var messageInterval: Int = 0

    @SerializedName("show_group_member")
    var showGroupMember: Int = 0

    @SerializedName("show_group_member_count")
    var showGroupMemberCount: Int = 0

    //群成员最后变动的时间
    @SerializedName("change_time")
    var changeTime: Long = 0

    //当前用户入群的时间
    @SerializedName("join_time")
    var joinTime: Long = 0

    //超级群的群号, 即 account
    val superAccount: String get() = account
}
