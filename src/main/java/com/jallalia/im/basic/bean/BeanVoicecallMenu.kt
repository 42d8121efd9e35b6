package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * The answer of pay/av/list: the call-time packages on sale, each bought by its id (pay/av/recharge
 * av_id), with its length in seconds and its price in fen.
 */
data class BeanVoicecallMenu(
    @SerializedName("list")
    var list: List<Item> = emptyList(),
) {
    data class Item(
        @SerializedName("id")
        var id: Long = 0,
        @SerializedName("av_len")
        var avLen: Long = 0,
        @SerializedName("price")
        var price: Long = 0,
    )
}
