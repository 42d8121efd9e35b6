package com.jallalia.im.basic.bean

import java.io.Serializable

/**
 * The body of a group invitation: the group's id and name, its avatar (avatar_type 1: one custom
 * image; otherwise the members' icons, comma separated, or empty for the default) and whether it is
 * a super group. Serializable, so it travels as an Intent extra.
 */
class MsgGroupInvite(
    var group_name: String = "",
    var avatar_type: Int = 0,
    var avatar: String = "",
    var group_id: Long = 0,
    var isSuper: Boolean = false
) : Serializable
