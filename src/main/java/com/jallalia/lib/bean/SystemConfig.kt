package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * The server's feature switches by name: 1 on, 0 off.
 */
data class SystemConfig(
    @SerializedName("funcs")
    var funcs: Map<String, Int> = mapOf(),
)
