package com.jallalia.lib.upload.bean

import com.google.gson.annotations.SerializedName

/**
 * The storage the tenant uses (server answer of UpLoadApi.getTencentStsDomain): its provider, its
 * configs (the first is used), the temporary credentials and, for MinIO, the domains it is reachable on.
 */
data class OssInfo(
    @SerializedName("storage_provider")
    var storageProvider: String? = null,
    @SerializedName("config")
    var config: List<OssConfig>? = null,
    @SerializedName("token")
    var token: OssToken? = null,
    @SerializedName("domains")
    var domains: List<String>? = null,
)
