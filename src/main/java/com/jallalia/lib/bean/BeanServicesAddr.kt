package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * @Description: 服务地址
 */
data class BeanServicesAddr(
    //包含的服务
    @SerializedName("center_game")
    var centerGame: String = "",
    @SerializedName("home")
    var home: String = "",
    @SerializedName("alipay")
    var alipay: List<String> = listOf(),
    @SerializedName("analysis")
    var analysis: List<String> = listOf(),
    @SerializedName("long_service")
    var longService: List<String> = listOf(),
    @SerializedName("new_pay")
    var newPay: List<String> = listOf(),
    @SerializedName("offline")
    var offline: List<String> = listOf(),
    @SerializedName("open_api")
    var openApi: List<String> = listOf(),
    @SerializedName("our_pay")
    var ourPay: List<String> = listOf(),
    @SerializedName("save_money")
    var saveMoney: List<String> = listOf(),
    @SerializedName("short")
    var short: List<String> = listOf(),
    @SerializedName("socket")
    var socket: List<String> = listOf(),

    @SerializedName("web_short")
    var webShort: List<String> = listOf(),
    @SerializedName("unite")
    var unite: List<String> = listOf(),
)
