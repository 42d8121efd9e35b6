package com.jallalia.im.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * An announcement of index/newAnn, in the form a system message keeps (SystemMsg.systemInfo):
 * sysType the IMSystemType code, sysMsg its payload as JSON text.
 */
data class BeanNewSysNotice(
    @SerializedName("sysType")
    var sysType: Int = 0,
    @SerializedName("sysMsg")
    var sysMsg: String = "",
)
