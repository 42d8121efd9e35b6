package com.jallalia.lib.upload.bean

import com.google.gson.annotations.SerializedName

/**
 * Temporary (STS) credentials for the storage; expireTimeIn is when they stop working, in server
 * milliseconds.
 */
data class OssToken(
    @SerializedName("access_key_id")
    var accessKeyID: String = "",
    @SerializedName("access_key_secret")
    var accessKeySecret: String = "",
    @SerializedName("token")
    var token: String = "",
    @SerializedName("expire_time_in")
    var expireTimeIn: Long = 0L,
)
