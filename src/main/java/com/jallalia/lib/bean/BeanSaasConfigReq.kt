package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * Asks for the SaaS config of a tenant.
 */
data class BeanSaasConfigReq(
    @SerializedName("appid")
    var appId: String = "",
)
