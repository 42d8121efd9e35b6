package com.jallalia.lib.upload.bean

import com.google.gson.annotations.SerializedName

/**
 * Where a kind of upload goes: the bucket and public domain of its service, and the folder its
 * objects are kept under (the object key is folder/name); type marks a domain of the Alipay host.
 */
class BeanDoMain(
    @SerializedName("bucket")
    var bucket: String? = null,
    @SerializedName("domain")
    var domain: String? = null,
    @SerializedName("endpoint")
    var endpoint: String? = null,
    var type: Boolean = false,
    @SerializedName("folder")
    var folder: String? = null,
) {
    override fun toString() = "BeanDoMain(bucket=$bucket, domain=$domain, endpoint=$endpoint, type=$type, folder=$folder)"
}
