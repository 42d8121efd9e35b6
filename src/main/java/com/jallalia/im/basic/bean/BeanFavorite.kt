package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * One favourite as the server keeps it: its id, who sent the content (id and name), the content
 * (text, or the JSON body of its IMElemType type) and when it was added, in seconds; check, a
 * row's pick in the list.
 */
class BeanFavorite(
    @SerializedName("id") var id: Long = 0,
    @SerializedName("sender_id") var senderId: Long = 0,
    @SerializedName("username") var username: String = "",
    @SerializedName("content") var content: String = "",
    @SerializedName("type") var type: Int = 0,
    @SerializedName("msg_id") var msgId: Long = 0,
    @SerializedName("collect_time") var collectTime: Long = 0,
) {
    @Transient
    var check: Boolean = false
}
