/*
 * Carries payment parameters that Gson binds to JSON keys through SerializedName; every field but
 * coupon must be supplied.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * Property packageX carries the JSON key package, which is a Kotlin keyword.
 */
data class BeanWxPayBody(
    @SerializedName("appid")
    val appid: String,
    @SerializedName("noncestr")
    val noncestr: String,
    @SerializedName("package")
    val packageX: String,
    @SerializedName("partnerid")
    val partnerid: String,
    @SerializedName("prepayid")
    val prepayid: String,
    @SerializedName("sign")
    val sign: String,
    @SerializedName("timestamp")
    val timestamp: String,
    @SerializedName("out_trade_no")
    val out_trade_no: String,
    @SerializedName("coupon")
    val coupon: Int = 0,
)
