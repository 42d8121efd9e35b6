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
) {
    /** The wallet's checks: the packet's id, its status and whether it goes without a pay password. */
    var redId: String? = null
    var status: Int = 0
    var payPasswordFree: Boolean = false
}
