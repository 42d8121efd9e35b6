/*
 * Holds one item record parsed from JSON by Gson, with each property bound by @SerializedName to
 * its snake_case key; the prices and the commission arrive as Double, and the user type and volume
 * as Int.
 */
package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

data class TaokoulingItemInfo(
    @SerializedName("nick")
    val nick: String,
    @SerializedName("pict_url")
    val pictUrl: String,
    @SerializedName("qh_final_commission")
    val qhFinalCommission: Double,
    @SerializedName("qh_final_price")
    val qhFinalPrice: Double,
    @SerializedName("reserve_price")
    val reservePrice: Double,
    @SerializedName("title")
    val title: String,
    @SerializedName("user_type")
    val userType: Int,
    @SerializedName("volume")
    val volume: Int,
    @SerializedName("zk_final_price")
    val zkFinalPrice: Double
)
