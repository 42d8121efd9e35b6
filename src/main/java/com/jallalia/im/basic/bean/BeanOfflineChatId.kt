package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * The answer of offlinemsg/offPre: every chat that holds messages for this user newer than the
 * time asked for, with how many and the dates of the oldest and newest of them.
 */
data class BeanOfflineChatId(
    @SerializedName("chats")
    var chats: List<Chat> = emptyList(),
) {
    /**
     * type is the IMConversationType value: 11 single, 13 group.
     */
    data class Chat(
        @SerializedName("chat_id")
        var chatId: Long = 0,
        @SerializedName("type")
        var type: Int = 0,
        @SerializedName("count")
        var count: Int = 0,
        @SerializedName("start_time")
        var startTime: Long = 0,
        @SerializedName("end_time")
        var endTime: Long = 0,
    )
}
