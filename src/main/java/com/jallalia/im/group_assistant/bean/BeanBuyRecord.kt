package com.jallalia.im.group_assistant.bean

import com.google.gson.annotations.SerializedName

/**
 * A card order as the history lists it (name, sends, price, pay time and status); isItem false is
 * the list's end row.
 */
class BeanBuyRecord(
    var id: Long = 0,
    var name: String = "",
    var time: Int = 0,
    var price: String = "0",
    @SerializedName("pay_time") var payTime: Long = 0,
    var status: Int = 0,
    @Transient var isItem: Boolean = true,
)
