package com.jallalia.lib.upload.bean

import com.google.gson.annotations.SerializedName

/**
 * One storage service: the endpoint the SDK talks to, the bucket and its region, the public domain
 * (and the bucket's own URL) objects are read back from, and a custom domain to retry through.
 */
data class OssConfig(
    @SerializedName("endpoint")
    var endpoint: String = "",
    @SerializedName("domain")
    var domain: String = "",
    @SerializedName("bucket")
    var bucket: String = "",
    @SerializedName("bucket_url")
    var bucketUrl: String = "",
    @SerializedName("region")
    var region: String = "",
    @SerializedName("custom_domain")
    var customDomain: String = "",
)
