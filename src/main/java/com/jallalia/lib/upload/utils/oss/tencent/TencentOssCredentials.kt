package com.jallalia.lib.upload.utils.oss.tencent

/**
 * The temporary COS credentials TencentOssLogic signs with; default is the empty set before init.
 */
class TencentOssCredentials(
    val secretId: String,
    val secretKey: String,
    val token: String,
    val expiredTime: Long,
    val startTime: Long,
) {
    companion object {
        val default = TencentOssCredentials("", "", "", 0L, 0L)
    }
}
