package com.jallalia.lib.bean

/**
 * A friend or group member as the IM cache shows them: id, avatar, the name shown and the remark.
 */
data class ContactEntity(
    var id: Long = 0,
    var icon: String = "",
    var nickName: String = "",
    var remark: String = ""
)
