/*
 * Gson model of an Alipay success reply, holding the transfer response along with sign and
 * sign_type. Each field defaults to an empty value.
 */
package com.jallalia.lib.red.bean

import com.google.gson.annotations.SerializedName

data class AliPaySuccessResult(
    @SerializedName("alipay_fund_trans_app_pay_response")
    val alipayFundTransAppPayResponse: AlipayFundTransAppPayResponse = AlipayFundTransAppPayResponse(),
    @SerializedName("sign")
    val sign: String = "",
    @SerializedName("sign_type")
    val signType: String = ""
)
