package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * The body of an Alipay red-packet message.
 */
class MsgAliPayRed(
    @SerializedName("status")
    var status: Int = 0
)
