package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The user's role; a privileged user sees the read marks in chats.
 */
data class BeanUserRole(
    @SerializedName("privilege")
    var privilege: Int = 0,
) : Serializable {

    fun isPrivilege(): Boolean = privilege == 1
}

/**
 * The user's real-name auth.
 */
data class BeanUserAuthInfo(
    @SerializedName("t2_auth")
    var t2Auth: Boolean = false,
    @SerializedName("name")
    var name: String = "",
) : Serializable
