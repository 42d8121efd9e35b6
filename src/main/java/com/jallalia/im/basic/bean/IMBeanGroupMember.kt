package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A group member as the server lists it (group/groupSub) or as built from cached contacts; the
 * avatar argument becomes userIcon.
 */
class IMBeanGroupMember(
    @SerializedName(value = "id", alternate = ["user_id"])
    var id: Long? = null,
    @SerializedName(value = "nickname", alternate = ["nick_name"])
    var nickname: String? = null,
    avatar: String? = null,
    @SerializedName("account")
    var account: String? = null,
    @SerializedName("mute")
    var muteState: Boolean = false,
    //群内备注
    @SerializedName("remark")
    var remark: String? = null,
    //我给他的好友备注
    var userRemark: String? = null,
    @SerializedName("is_manager")
    var isManager: Boolean = false
) : Serializable {

    @SerializedName(value = "usericon", alternate = ["avatar"])
    var userIcon: String? = avatar

    @SerializedName("gender")
    var gender: Int? = null

    /** The name shown for the member: the group remark, else the user's friend remark, else the nickname. */
    val friendName: String?
        get() = remark?.takeIf { it.isNotEmpty() } ?: userRemark?.takeIf { it.isNotEmpty() } ?: nickname
}
