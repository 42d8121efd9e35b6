package com.jallalia.lib.bean

import java.io.Serializable

/**
 * One row of a contact list: a friend (UItype 2), or a list's own row (1 the navigation header,
 * 3 a text row such as loading or the count) that only carries sortLetters or name. remark is the
 * name shown and sorted by, the friend's name unless given.
 */
data class ContactEntity(
    var friendId: Long = 0,
    var icon: String? = "",
    var nickName: String = "",
    var friendName: String = "",
    var status: Int = 0,
    var updatetime: Long? = 0,
    var name: String? = null,
    var UItype: Int = 2,
    var account: String = "",
    var numberType: Int = 0,
    var vip: Int = 0,
    var vipExpireTime: Long = 0,
    var vipColor: Int = 0,
    var vipExperience: String? = "",
    var sortLetters: String = "",
    var remark: String = friendName,
) : Serializable {
    var pendantId: Int = 0
    var enabled: Boolean = true
    var loveStar: Long = 0
    /** Whether the row opens its letter group. */
    var tag: Boolean = false
    var hasLine: Boolean = false
    var check: Boolean = false
    var concealAccount: Int = 0
    /** The user's remark for the friend, beside the name shown (a group member's remark). */
    var friendRemark: String = ""
    /** The phone number of a phone contact (the invite list). */
    var phone: String? = null
    /** Whether the member is online now (group member lists). */
    var isOnline: Boolean = false

    /** A VIP whose time is not over (by the server's clock). */
    val isVip: Boolean get() = vip > 0 && vipExpireTime > com.jallalia.utlis.TimeUtils.getServerMillis()

    /** The pendant shown: none when the VIP time is over. */
    val vipPendantId: Int get() = if (isVip) pendantId else 0

    /** The row kind the list delegates test; the same as UItype. */
    val type: Int get() = UItype

    val isTag: Boolean get() = tag
}
