package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * One bought call-time package: its length and when the order finished (a date string).
 */
data class BeanVoicecallBillItem(
    @SerializedName("av_len")
    var avLen: Long = 0,
    @SerializedName("finished_time")
    var finishedTime: String = "",
)
