package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * The black/white-list check of an account: flag true when the account is listed.
 */
data class BbCheck(
    @SerializedName("flag")
    var flag: Boolean = false,
)
