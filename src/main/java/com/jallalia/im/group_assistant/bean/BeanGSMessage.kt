package com.jallalia.im.group_assistant.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One group send: the message (content, the JSON of a MsgText, MsgVoice, MsgImage, MsgVideo or
 * MsgCard; elemType its IMElemType) and its receivers' names ("、" between) and ids ("," between);
 * sent and failed count the receivers it reached or missed; once sent it has the server's id and
 * time.
 */
class BeanGSMessage(
    var isSending: Boolean = false,
    var isFailed: Boolean = false,
    var content: String = "",
    var sent: Int = 0,
    var failed: Int = 0,
    @SerializedName("names") var receiverNames: String = "",
    @SerializedName("ids") var receiverList: String = "",
    var status: Int = 0,
    @SerializedName("elem_type") var elemType: Int = 0,
) : Serializable {
    var id: Long = 0

    @SerializedName("create_time")
    var createTime: Long = 0
}
