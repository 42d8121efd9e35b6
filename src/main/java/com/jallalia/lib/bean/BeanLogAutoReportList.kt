package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * The log reports the server asks this account for.
 */
data class BeanLogAutoReportList(
    @SerializedName("list")
    var list: List<BeanLogAutoReport> = listOf(),
)

/**
 * One asked-for report: the day whose log is wanted.
 */
data class BeanLogAutoReport(
    @SerializedName("record_id")
    var recordId: Long = 0L,
    @SerializedName("date")
    var date: String = "",
)
