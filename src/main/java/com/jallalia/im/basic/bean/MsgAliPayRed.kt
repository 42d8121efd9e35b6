package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * The body of a red-packet message (Alipay, cloud and coin packets): no the packet's number,
 * title its greeting, status 1 can be opened, 2 opened, 3 expired (4 and 5: not allowed to open),
 * type the packet's kind and amount its amount in cents.
 */
class MsgAliPayRed(
    @SerializedName("no")
    var no: String = "",
    @SerializedName("title")
    var title: String = "",
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("type")
    var type: Int? = null,
    @SerializedName("amount")
    var amount: Int? = null
)
