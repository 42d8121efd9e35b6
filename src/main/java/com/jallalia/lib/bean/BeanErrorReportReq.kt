package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * Reports an uploaded log file (url) of a date; recordId answers an auto-report request, 0 when
 * the user sent it unasked.
 */
data class BeanErrorReportReq(
    @SerializedName("url")
    var url: String = "",
    @SerializedName("date")
    var date: String = "",
    @SerializedName("phone")
    var phone: String = "",
    @SerializedName("appid")
    var appId: String = "",
    @SerializedName("account")
    var account: String = "",
    @SerializedName("record_id")
    var recordId: Long = 0L,
)
