package com.jallalia.lib.upload.bean

/**
 * The storage providers, by the name the server gives in storage_provider.
 */
enum class OssType(val type: String) {
    TENCENT("tencent"),
    HUAWEI("huawei"),
    ALI("aliyun"),
    MINIO("minio"),
}
