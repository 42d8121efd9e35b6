/*
 * Maps a fund-transfer app-pay reply from its JSON keys to properties, each held as a String that
 * defaults to empty, so a missing key gives an empty string rather than null.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class AlipayFundTransAppPayResponse(
    @SerializedName("app_id")
    val appId: String = "",
    @SerializedName("auth_app_id")
    val authAppId: String = "",
    @SerializedName("charset")
    val charset: String = "",
    @SerializedName("code")
    val code: String = "",
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("order_id")
    val orderId: String = "",
    @SerializedName("out_biz_no")
    val outBizNo: String = "",
    @SerializedName("status")
    val status: String = "",
    @SerializedName("timestamp")
    val timestamp: String = ""
)
