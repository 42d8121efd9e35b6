package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * A keyword file: where to download it (one word a line), its key and its version.
 */
data class BeanSensitiveInfo(
    @SerializedName("url")
    var url: String = "",
    @SerializedName("key")
    var key: String = "",
    @SerializedName("version")
    var version: Long = 0L,
)
