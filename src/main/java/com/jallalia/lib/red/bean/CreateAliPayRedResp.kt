/*
 * Holds the sign value and order number parsed from a create response.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class CreateAliPayRedResp(
    @SerializedName("sign_value")
    val signValue: String = "",
    @SerializedName("order_no")
    val orderNo: String = "",
)
