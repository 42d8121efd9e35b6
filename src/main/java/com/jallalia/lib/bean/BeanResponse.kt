package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * The REST gateway's answer: code 200 is success, msg says why otherwise, data is the payload.
 */
data class BeanResponse<T>(
    @SerializedName("code")
    var code: Int = 0,
    @SerializedName("msg")
    var msg: String? = null,
    @SerializedName("data")
    var data: T? = null,
)
