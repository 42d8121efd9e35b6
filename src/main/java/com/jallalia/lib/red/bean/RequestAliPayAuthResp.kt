/*
 * Holds the sign value parsed from an auth response, defaulting to empty.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class RequestAliPayAuthResp(
    @SerializedName("sign_value")
    val signValue: String = ""
)
