package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * An answer without data: code 200 is success, msg says why otherwise.
 */
open class BeanBase(
    @SerializedName("code")
    var code: Int = 0,
    @SerializedName("msg")
    var msg: String? = null,
)
