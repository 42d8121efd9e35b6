package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * A month's sign-in record: the days of the month signed in on.
 */
data class SignData(
    @SerializedName("days")
    var days: List<Int> = listOf(),
)
