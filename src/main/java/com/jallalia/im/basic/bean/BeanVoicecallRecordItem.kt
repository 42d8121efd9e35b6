package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * One call: the other user, t 1 for voice (otherwise video), when it started (a date string) and
 * how long it lasted.
 */
data class BeanVoicecallRecordItem(
    @SerializedName("recv_id")
    var recvId: Long = 0,
    @SerializedName("t")
    var t: Int = 0,
    @SerializedName("call_time")
    var callTime: String = "",
    @SerializedName("call_duration")
    var callDuration: Long = 0,
)
